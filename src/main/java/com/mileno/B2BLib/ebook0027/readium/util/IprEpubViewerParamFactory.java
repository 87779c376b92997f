/*
 * Builds a fresh parameter bundle for one EPUB, setting its id, path, DRM name, a starting spine
 * id of "0", page -1, the current script paging version and the device's SDK level.
 */
package com.mileno.B2BLib.ebook0027.readium.util;

import android.content.Context;
import android.os.Build;

public class IprEpubViewerParamFactory
{	
	public static IprEpubViewerParam createViewerParam(Context context, String ctHandle, String fullPathOfEpub, String drmName)
	{
		IprEpubViewerParam viewerParam = new IprEpubViewerParam();
		viewerParam.contentInfo.contentId = ctHandle;
		viewerParam.contentInfo.contentRootPath = fullPathOfEpub;
		viewerParam.contentInfo.contentDrmName = drmName;
		viewerParam.contentInfo.lastReadSpineId = "0";
		viewerParam.contentInfo.lastReadPageNo = -1;
		viewerParam.scriptPagingVersion = IprEpubViewerParamUtil.SCRIPT_PAGING_VERSION;
		viewerParam.osVersion = Build.VERSION.SDK_INT;

		return viewerParam;
	}
}
