package com.mileno.B2BLib.ebook0027.activity;

import com.mileno.B2BLib.ebook0027.common.ActivityNavigator;
import com.talsara.drm.xsync.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibScratchTest {
    @Test
    public void t() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        File drm = new File(app.getFilesDir(), "drm.zip");
        try (FileOutputStream o = new FileOutputStream(drm)) { o.write("XSYNC protected".getBytes()); }
        DRMServer s = new DRMServer(ActivityNavigator.getDataDirPath(app), ActivityNavigator.getDataDirPath(app) + "MAStorage.db");
        System.out.println("START " + s.Start(30000, 31000));
        DRMZipFile f = s.OpenZipFile(drm.getPath());
        System.out.println("ISDRM " + f.IsDRMFile());
        try {
            LicenseData data = new LicenseData();
            System.out.println("GL " + f.GetLicense(data));
            System.out.println("LA " + data.getLAURL() + " R " + data.getReadable() + " T " + data.getLicenseType());
            System.out.println("DT " + f.getDrmType());
            System.out.println("NRH " + f.NeedReHeader());
            LicenseResult res = new LicenseResult();
            System.out.println("IL " + f.InstallLicense(res, "sid=1"));
            System.out.println("ILF " + ((DRMFile) f).InstallLicense(res, "sp_pid=1"));
            System.out.println("RH " + f.ReHeader("x", "B"));
            res.delete(); data.delete();
        } catch (Throwable t) { t.printStackTrace(System.out); }
    }
}
