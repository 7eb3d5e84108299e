package com.qualarel.unity;

/**
 * Defines resource identifiers for the native_share resources.
 */
public final class R
{
	/**
	 * Defines styles related to native share's custom UI elements.
	 */
	public static final class style
	{
		public static final int Theme_NativeShareTransparent = 2131755290;

		private style()
		{
		}
	}

	/**
	 * Defines layouts related to native share's custom UI elements.
	 */
	public static final class layout
	{
		public static final int native_share_custom_dialog_holder = 2131427516;
		public static final int native_share_grid_element = 2131427517;
		public static final int native_share_grid_view = 2131427518;

		private layout()
		{
		}
	}

	/**
	 * Declares IDs for the native_share custom dialog elements.
	 */
	public static final class id
	{
		public static final int native_share_app_icon = 2131231468;
		public static final int native_share_app_name = 2131231469;
		public static final int native_share_grid_view_holder = 2131231470;

		private id()
		{
		}
	}

	private R()
	{
	}
}
