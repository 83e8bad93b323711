/*
 * Checks how FTLoginConfig.load fills its static fields from FTLoginConfiguration.json in the
 * assets of the Context it is given. It runs two loads through withResources, so load sees only
 * the chosen Resources while the rest of the application context stays real. The first load uses
 * resources without the file, and the fields must keep their defaults. The second uses resources
 * over a temporary zip holding only an app id and secret, and the fields that JSON leaves out must
 * stay unset.
 */
package com.sysaro.login.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FTLoginConfigTest {

    @Test
    public void loadKeepsDefaultsWithoutTheAssetAndFacebookOffWithoutItsBlock() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The system resources hold no FTLoginConfiguration.json.
        FTLoginConfig.load(withResources(app, Resources.getSystem()));
        assertEquals("", FTLoginConfig.APP_ID);
        assertFalse(FTLoginConfig.FACEBOOK_ENABLE);
        assertEquals("1.0.0", FTLoginConfig.APP_VERSION);

        // The entry sits under "assets/" as in an APK, so an AssetManager given this zip as an
        // asset path serves it as FTLoginConfiguration.json.
        File apk = File.createTempFile("config", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/FTLoginConfiguration.json"));
            zip.write("{\"AppID\": \"a1\", \"AppSecret\": \"s1\"}".getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources res = app.getResources();
        // The new Resources reuse the app's display metrics and configuration, so only the asset
        // source differs from the real ones.
        FTLoginConfig.load(withResources(app, new Resources(assets, res.getDisplayMetrics(), res.getConfiguration())));
        assertEquals("a1", FTLoginConfig.APP_ID);
        assertEquals("s1", FTLoginConfig.APP_SECRET);
        // The JSON holds no block for the FACEBOOK_ fields, so the flag stays off and the id stays
        // empty even though a file was found.
        assertFalse(FTLoginConfig.FACEBOOK_ENABLE);
        assertEquals("", FTLoginConfig.FACEBOOK_APP_ID);
    }

    /**
     * Returns a wrapper that answers getResources with res and passes every other call to base.
     */
    private static Context withResources(Context base, Resources res) {
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }
}
