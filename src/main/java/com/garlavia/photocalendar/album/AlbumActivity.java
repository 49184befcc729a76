/*
 * Lists the device's photo albums. On create, and on resume when MainActivity reports that a
 * reload is needed, a Collector runs on a background thread and queries external image media
 * sorted by bucket. It folds consecutive rows of one bucket into a single ListCellData holding a
 * micro thumbnail and a count. The list is then posted to the UI thread through ListShower.
 * Tapping a cell opens DetailViewActivity with the bucket ID and title read from the cell view's
 * tags.
 */
package com.garlavia.photocalendar.album;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.garlavia.photocalendar.MainActivity;
import com.garlavia.photocalendar.R;
import com.garlavia.photocalendar.common.ListActivity;
import com.garlavia.photocalendar.common.ListCellData;
import com.garlavia.photocalendar.detailview.DetailViewActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlbumActivity extends ListActivity{
    private boolean hasUpdated = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        startCollecting();
    }

    @Override
    public void startCollecting(){
        // Each call creates a fresh cached pool and submits a new Collector, so the media query
        // and thumbnail decoding stay off the UI thread.
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.submit(new Collector(cursor));
    }

    @Override
    public void onClick(View v){
        // The default tag carries the bucket ID, and the tag keyed by list_cell_title carries the
        // album name; a view without a bucket ID does nothing.
        String bId = (String)v.getTag();
        String title = (String)v.getTag(R.id.list_cell_title);

        if(bId!=null){
            Intent i = new Intent(this, DetailViewActivity.class);
            i.putExtra("bucketID", bId);
            i.putExtra("title", title);
            startActivity(i);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.i("ListActivity", "onResume");

        // Re-collects so that albums changed while the activity was away show up; whether to
        // reload is decided by MainActivity.
        if(MainActivity.isNecessaryReloadingAlbum())
            startCollecting();
    }
    
    

    /**
     * lastCellData carries over from row to row within a run, which lets consecutive rows of the
     * same bucket be counted into one cell.
     */
    class Collector extends DataCollector implements Runnable{
        ListCellData lastCellData = null;
        Cursor imageCursor = null;

        public Collector(Cursor c){
            super();
        }

        public void run(){
            ArrayList<ListCellData> resultData = new ArrayList<ListCellData>();

            Log.i("MSG", "Collecting");
            String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};

            // Requeries a cursor this Collector already holds; otherwise it queries external
            // images ordered by bucket ID, then newest date taken first, which places each
            // bucket's rows next to each other.
            if(imageCursor!=null){
                imageCursor.requery();
            } else{
                imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null,
                        null, MediaStore.Images.Media.BUCKET_ID+","
                                +MediaStore.Images.Media.DATE_TAKEN+" desc");
            }
            
            if(imageCursor!=null && imageCursor.moveToFirst()){
                String thumbsID;
                String bucketID;
                String title;

                int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                int thumbsbucketID = imageCursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int thumbstitle = imageCursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

                do{
                    thumbsID = imageCursor.getString(thumbsIDCol);
                    bucketID = imageCursor.getString(thumbsbucketID);
                    title = imageCursor.getString(thumbstitle);

                    createOrCountingCell(bucketID, thumbsID, title, resultData);
                } while(imageCursor.moveToNext());
            }

            // The cursor is deactivated before it and the results go to ListShower, which runs on
            // the UI thread because only that thread may change views.
            if(imageCursor!=null)
                imageCursor.deactivate();
            runOnUiThread(new ListShower(resultData, imageCursor));
        }

        private void createOrCountingCell(String bucketId, String thumbId, String title,
                ArrayList<ListCellData> resultData){
            // This relies on the bucket ordering: rows A, A, B give one cell for A with
            // increaseCount called once, then a new cell for B. Because dates are descending, each
            // album's thumbnail comes from its most recently taken photo.
            if(lastCellData!=null && lastCellData.getBucketId().equals(bucketId)){
                lastCellData.increaseCount();
            } else{
                lastCellData = createCellData(bucketId, thumbId, title, resultData);
            }
        }

        private ListCellData createCellData(String bucketId, String thumbId, String title,
                ArrayList<ListCellData> resultData){
            ContentResolver crThumb = context.getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();

            // The micro thumbnail is decoded at 32-bit colour without density scaling; thumbId is
            // the image _ID, parsed to a long for the thumbnail lookup.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inScaled = false;
            long id = Long.parseLong(thumbId);

            Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(crThumb, id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, options);

            ListCellData cell = new ListCellData(b, title, bucketId);

            // The cell is both added to the list and returned, so that createOrCountingCell can
            // keep counting later rows of its bucket into it.
            resultData.add(cell);
            return cell;
        }
    }
}
