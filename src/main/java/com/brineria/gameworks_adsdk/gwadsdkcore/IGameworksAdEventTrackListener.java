package com.brineria.gameworks_adsdk.gwadsdkcore;

/** Receives ad tracking events; no plugin here sends any. */
public interface IGameworksAdEventTrackListener {
}
