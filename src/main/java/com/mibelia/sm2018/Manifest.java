package com.mibelia.sm2018;

// Permission name used by the Baidu push plugin.

public final class Manifest
{
	public static final class permission
	{
	/**
	 * Referenced as Manifest.permission.YourPackageName. The string is used exactly as written.
	 */
	public static final String YourPackageName = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.YourPackageName";
}
}
