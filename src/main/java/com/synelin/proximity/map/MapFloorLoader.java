/*
 * Loads a floor image off the main thread and sets up a TileView to show it from tiles. A progress
 * dialog covers the work. The background step decodes the image and cuts tiles if none exist, then
 * the UI step sizes the view, registers three detail levels and reports the image size to an
 * optional listener.
 */
package com.synelin.proximity.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.torroro.framework.util.Dialogs;
import com.torroro.framework.util.FileManager;
import com.synelin.proximity.R;
import com.synelin.proximity.modules.tileview.TileView;

public class MapFloorLoader extends AsyncTask<Void,Void,Void> {

    private Context context;
    private Bitmap bitmap;
    private TileView tileView = null;
    private String fileName;
    private MapFloorLoaderListener mapFloorLoaderListener;

    public MapFloorLoader(Context context,String fileName,TileView tileView){
        this.context = context;
        this.fileName = fileName;
        this.tileView = tileView;
    }

    @Override
    protected void onPreExecute() {
        Dialogs.create().setText(context.getString(R.string.create_map)).showProgress(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel instead of four, halving the memory a large floor
        // image takes.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmap = FileManager.create().getBitmap(context, null, fileName, options);
        if (bitmap != null) {
            // Only the first tile of the full-size level is checked, and its presence is taken to
            // mean the tiles were cut earlier.
            boolean hasTiles = FileManager.create().hasFile(context, fileName+"_1", "0_0.jpg");
            if (!hasTiles) {
                MapTileCutter.createChunks(context, bitmap, fileName);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Dialogs.hideProgress();
        if (bitmap != null) {
            tileView.setSize(bitmap.getWidth(), bitmap.getHeight());
            tileView.setScaleLimits(0,4);
            tileView.setShouldRenderWhilePanning(true);
            // Each level reads tiles named by two numbers from its own folder: suffix _1 at full
            // scale, _2 at half and _4 at quarter.
            tileView.addDetailLevel(1f, fileName+"_1" + "/%d_%d.jpg");
            tileView.addDetailLevel(0.5f, fileName+"_2" + "/%d_%d.jpg");
            tileView.addDetailLevel(0.25f, fileName+"_4" + "/%d_%d.jpg");
            tileView.setMarkerAnchorPoints(-0.5f, -0.5f);
            tileView.setScale(0.25f);
        }
        // The listener must be set before the task finishes, and it is not called when decoding
        // failed.
        if (mapFloorLoaderListener != null && bitmap != null) {
            mapFloorLoaderListener.onFloorLoaded(bitmap.getWidth(), bitmap.getHeight());
        }
        // The bitmap was only needed for its size, since the view reads tiles from files.
        bitmap = null;
    }

    public void cancel() {
        this.cancel(true);
    }

    public void setMapFloorLoaderListener(MapFloorLoaderListener mapFloorLoaderListener) {
        this.mapFloorLoaderListener = mapFloorLoaderListener;
    }

    public interface MapFloorLoaderListener {
        void onFloorLoaded(int imageWith, int imageHeight);
    }
}
