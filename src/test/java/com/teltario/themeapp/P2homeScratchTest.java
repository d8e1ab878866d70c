package com.teltario.themeapp;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.util.Size;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import com.teltario.themeapp.testing.ContentFixture;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P2homeScratchTest {
    @Test
    public void img() throws Exception {
        ContentFixture fx = new ContentFixture();
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF1E88E5);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        fx.write("Rel/App/c1.png", out.toByteArray());
        String url = fx.server.getBaseUrl() + "Rel/App/c1.png";
        java.io.File f = app.product.data.RemoteThemeData.downloadFile(url, new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "x.tmp"));
        System.out.println("DL " + f + " " + (f == null ? -1 : f.length()) + " net=" + app.product.data.RemoteThemeData.isNetworkConnected(RuntimeEnvironment.getApplication()));
        System.out.println("BF " + android.graphics.BitmapFactory.decodeFile(f.getAbsolutePath()) + " BA " + android.graphics.BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size()) + " path=" + app.support.BitmapUtils.decodePath(f.getAbsolutePath(), new Size(100, 50)));
        System.out.println("DEC " + app.support.BitmapUtils.decodeResource(RuntimeEnvironment.getApplication(), url, f.getAbsolutePath(), new Size(100, 50)));
        ImageView v = new ImageView(RuntimeEnvironment.getApplication());
        app.imageloader.ImageLoader.getInstance(RuntimeEnvironment.getApplication()).displayUrlNamed(url, v, new Size(100, 50), "c1");
        for (int i = 0; i < 30; i++) { Shadows.shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("DRAWABLE " + v.getDrawable());
        fx.close();
    }
}
