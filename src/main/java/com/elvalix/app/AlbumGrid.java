/*
 * Shows the selected album's photos as a grid of tappable images. On creation it reads the screen
 * height and resets the shared grid flags in Appconstants. It then titles the screen from the
 * selected album and copies either the medium or the small photo URL list into imageUrls, which
 * the inner adapter reads for its cell count and per-cell URLs. onResume rebuilds that array and
 * the adapter only when delete_flag is set. Tapping a cell records its position in Appconstants
 * and opens AlbumImages.
 */
package com.elvalix.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.nostra13.universalimageloader.core.DecodingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.FailReason;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoadingListener;

public class AlbumGrid extends BaseActivity {

    ImageButton album, rightButton;
    TextView title;

    GridView gridView;
    /**
     * Photo URLs backing the grid. Its length is the adapter's cell count, so it must be assigned
     * before the adapter is set.
     */
    String[] imageUrls;
    /**
     * Screen size in pixels, taken once in onCreate. Only the height is read, to choose the photo
     * size.
     */
    int width, height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(AlbumGrid.this, "BUGSENSE_API_KEY");
        setContentView(R.layout.album_grid);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // Both flags start false for a fresh grid. onResume acts only once delete_flag has later
        // turned true.
        Appconstants.updatedGrid = false;
        Appconstants.delete_flag = false;
        Appconstants.setSiteConstants(getApplicationContext());

        album = (ImageButton) findViewById(R.id.test_photoalbum_back_btn);
        album.setBackgroundResource(R.drawable.album_btn);
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title = (TextView) findViewById(R.id.test_photoalbum_title);
        // The title is looked up in album_title at the selected album index, so album_list_sel_id
        // must be a valid index into that list.
        title.setText(Appconstants.album_title.get(Appconstants.album_list_sel_id));
        rightButton = (ImageButton) findViewById(R.id.test_photoalbum_grid_right_btn);
        // INVISIBLE hides the right title button but keeps its space in the layout.
        rightButton.setVisibility(View.INVISIBLE);

        gridView = (GridView) findViewById(R.id.grid_view_flipper_image);

        // Taller screens show the medium-size photos, others the small ones
        if (height > 800) {
            // For example, a 1280-pixel-tall display takes the medium list, while exactly 800
            // pixels falls to the small list. toArray fills the presized array and returns it.
            imageUrls = new String[Appconstants.photo_id_medium.size()];
            imageUrls = Appconstants.photo_id_medium.toArray(imageUrls);
        } else if (height <= 800) {
            imageUrls = new String[Appconstants.photo_id_small.size()];
            imageUrls = Appconstants.photo_id_small.toArray(imageUrls);
        }

        gridView.setAdapter(new ImageAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so the rebuild runs once per setting. A new adapter makes the
        // grid reread the fresh array and its length.
        if (Appconstants.delete_flag) {
            Appconstants.delete_flag = false;
            if (height > 800) {
                imageUrls = new String[Appconstants.photo_id_medium.size()];
                imageUrls = Appconstants.photo_id_medium.toArray(imageUrls);
            } else if (height <= 800) {
                imageUrls = new String[Appconstants.photo_id_small.size()];
                imageUrls = Appconstants.photo_id_small.toArray(imageUrls);
            }

            gridView.setAdapter(new ImageAdapter());
            // Records that the grid was rebuilt from the shared photo lists.
            Appconstants.updatedGrid = true;
        }
    }

    /**
     * Serves one cell per entry of the enclosing activity's imageUrls array, reading that field on
     * every call.
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Reuses a recycled cell when one is given. Otherwise it inflates a new ImageView from
            // the cell layout without attaching it to the parent.
            if (convertView == null) {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.album_grid_img, parent, false);
            } else {
                imageView = (ImageView) convertView;
            }
            // The listener is set again on every call, so a recycled cell opens the photo at its
            // current position rather than the one it showed before.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The selection travels through shared Appconstants fields. The intent itself
                    // carries no extras.
                    Appconstants.img_sel = position;
                    Appconstants.delete_photo_update = 1001;
                    Intent in = new Intent(getApplicationContext(), AlbumImages.class);
                    startActivity(in);
                }
            });

            // Cells show the stock delete icon until their image arrives, and loaded images are
            // cached both in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(android.R.drawable.ic_delete)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .decodingType(DecodingType.FAST)
                    .build();

            imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));

            // A final copy lets the anonymous listener set the fallback icon on this cell.
            final ImageView view = imageView;
            imageLoader.displayImage(imageUrls[position], imageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted() {
                }

                @Override
                public void onLoadingFailed(FailReason failReason) {
                    // Any failure leaves the delete icon in the cell. Only a memory overflow also
                    // clears the loader's memory cache.
                    view.setImageResource(android.R.drawable.ic_delete);
                    switch (failReason) {
                        case UNKNOWN:
                            break;
                        case IO_ERROR:
                            break;
                        case MEMORY_OVERFLOW:
                            imageLoader.clearMemoryCache();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onLoadingComplete() {
                }

            });

            return imageView;
        }
    }

}
