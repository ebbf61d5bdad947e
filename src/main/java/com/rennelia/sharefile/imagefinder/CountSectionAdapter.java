/*
 * Backs a sectioned RecyclerView of duplicate image groups: each SectionItem from
 * DuplicateImageFindTask becomes a header plus image tiles, with no footers. Running totals of
 * selected images and bytes are kept here, and DuplicateImageActivity reads them through
 * getSelectedCount and getSelectedItemsSize after each updateValues call. Selection has two modes:
 * in auto mode every image not marked isBestPicture counts as selected, otherwise each image's
 * isSelected flag counts. Header icons hide a group or delete its selected files, and deleteAll
 * deletes across all groups. The context is cast to DuplicateImageActivity and Activity, so it
 * must be one.
 */
package com.rennelia.sharefile.imagefinder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.imagefinder.gallery.Gallery;
import com.rennelia.sharefile.imagefinder.gallery.GalleryActivity;
import com.truizlop.sectionedrecyclerview.SectionedRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CountSectionAdapter
        extends SectionedRecyclerViewAdapter<CountHeaderViewHolder, CountItemViewHolder, CountFooterViewHolder> {

    /**
     * Sections in insertion order; the section index the library passes in is an index into this
     * list.
     */
    List<DuplicateImageFindTask.SectionItem> mList = new ArrayList<>();
    /**
     * Only findBestPictures adds to this; setAutoSelect zeroes it.
     */
    private int totalImagesCount;
    private int totalSelectedCount;
    private long totalSelectedSize;
    /**
     * Edge length passed to ImageAsyncTask, using the same formula as CountItemViewHolder.
     */
    private int size;
    protected Context context = null;
    /**
     * Starts true, but the totals stay zero until setAutoSelect is called.
     */
    public boolean isAutoSelect = true;

    public CountSectionAdapter(Context context) {
        this.context = context;
        int width = PlatformUtils.getScreenWidth(context);
        size = width / 3 - 10;
    }


    /**
     * Zeroes all three totals first; auto mode then refills them through findBestPictures, while
     * manual mode starts from zero and checkbox clicks move it. The activity is refreshed before
     * the grid redraws.
     */
    public void setAutoSelect(boolean select) {
        isAutoSelect = select;
        totalImagesCount = 0;
        totalSelectedCount = 0;
        totalSelectedSize = 0;
        if (select) {
            findBestPictures();
        }
        ((DuplicateImageActivity) context).updateValues();
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter; the caller must refresh the grid.
     */
    public void addSection(DuplicateImageFindTask.SectionItem section) {
        mList.add(section);
    }

    @Override
    protected int getItemCountForSection(int section) {
        // One tile per image in the group.
        return mList.get(section).getImages().size();
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }


    @Override
    protected boolean hasFooterInSection(int section) {
        // No section has a footer.
        return false;
    }

    @Override
    protected CountHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater()
                .inflate(R.layout.duplicate_item_header, parent, false);
        return new CountHeaderViewHolder(view);
    }

    @Override
    protected CountFooterViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // Reuses the header layout, which has the text view that CountFooterViewHolder looks up.
        View view = getLayoutInflater()
                .inflate(R.layout.duplicate_item_header, parent, false);
        return new CountFooterViewHolder(view);
    }

    @Override
    protected CountItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater()
                .inflate(R.layout.duplicate_item_image_left, parent, false);
        return new CountItemViewHolder(view);
    }

    @Override
    protected int getSectionCount() {
        return mList.size();
    }

    @Override
    protected void onBindSectionHeaderViewHolder(CountHeaderViewHolder holder, final int section, final int realPosition) {
        // The listeners capture this section index and item at bind time; notifyDataSetChanged
        // rebinds them after any removal.
        final DuplicateImageFindTask.SectionItem sectionItem = mList.get(section);
        holder.render(sectionItem.getHeader());
        holder.close_current_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("CountSectionAdapter.onClick " + realPosition + " " + (realPosition + sectionItem.getImages().size()));
                // Hiding uses the group's own selected count and size, subtracts them from the
                // totals, and removes the group from the list only; no files are touched.
                final int count = sectionItem.getSelectedImagesCount();
                final long size = sectionItem.getSelectedImagesSize();
                System.out.println("CountSectionAdapter.onClick " + count + " " + size + " ");
                mList.remove(section);
                notifyDataSetChanged();
                totalSelectedCount -= count;
                totalSelectedSize -= size;
                System.out.println("CountSectionAdapter.onClick " + totalSelectedCount + " " + totalSelectedSize + " ");
                ((DuplicateImageActivity) context).updateValues();
            }
        });
        holder.delete_current_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts with the mode-aware helpers; with nothing selected, a toast is shown
                // instead of the confirm dialog.
                final int count = getSelectedCount(sectionItem);
                final long size = getSelectedLength(sectionItem);

                if (count > 0) {
                    ((DuplicateImageActivity) context).showAlertDialog(count,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This runs on the UI thread, so the runOnUiThread inside
                                    // deleteSection removes the group right away, before the
                                    // redraw.
                                    deleteSection(sectionItem);
                                    notifyDataSetChanged();
                                    ((DuplicateImageActivity) context).updateValues();
                                    ((DuplicateImageActivity) context).photosDeleted(count);
                                }
                            });
                } else {
                    Toast.makeText(context, context.getString(R.string.select_images), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Goes from the last group to the first. Each deleteSection posts a removal by index, and
     * removing higher indexes first keeps the lower indexes captured for later removals valid.
     */
    void deleteAll() {
        try {
            for (int i = mList.size() - 1; i >= 0; i--) {
                final DuplicateImageFindTask.SectionItem sectionItem = mList.get(i);
                if (getSelectedCount(sectionItem) > 0) {
                    deleteSection(sectionItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode-aware count; in auto mode a group of 3 with one best picture gives 2.
     */
    private int getSelectedCount(DuplicateImageFindTask.SectionItem sectionItem) {
        int c = 0;
        for (DuplicateImageFindTask.ImageHolder imageHolder : sectionItem.getImages()) {
            if (isAutoSelect) {
                if (!imageHolder.isBestPicture) {
                    c++;
                }
            } else {
                if (imageHolder.isSelected) {
                    c++;
                }
            }
        }
        return c;
    }

    /**
     * Same rule as getSelectedCount, but sums image sizes in bytes.
     */
    private long getSelectedLength(DuplicateImageFindTask.SectionItem sectionItem) {
        long selectedSize = 0;
        for (DuplicateImageFindTask.ImageHolder imageHolder : sectionItem.getImages()) {
            if (isAutoSelect) {
                if (!imageHolder.isBestPicture) {
                    selectedSize += imageHolder.getImageSize();
                }
            } else {
                if (imageHolder.isSelected) {
                    selectedSize += imageHolder.getImageSize();
                }
            }
        }
        return selectedSize;
    }

    /**
     * Deletes each selected file of the group and hands every file that File.delete reports as
     * removed to SingleMediaScanner. The group is then dropped from the list whether or not each
     * delete succeeded.
     */
    private void deleteSection(DuplicateImageFindTask.SectionItem sectionItem) {
        try {
            int index = mList.indexOf(sectionItem);
            for (DuplicateImageFindTask.ImageHolder imageHolder : mList.get(index).getImages()) {
                if (isAutoSelect) {
                    if (!imageHolder.isBestPicture) {
                        final File photo = new File(imageHolder.getImagePath());
                        if (photo.delete()) {
                            new SingleMediaScanner(context, photo);
                        }
                    }
                } else {
                    if (imageHolder.isSelected) {
                        final File photo = new File(imageHolder.getImagePath());
                        if (photo.delete()) {
                            new SingleMediaScanner(context, photo);
                        }
                    }
                }
            }
            // The totals are reduced by the group's own selected count and size.
            final int count = sectionItem.getSelectedImagesCount();
            final long size = sectionItem.getSelectedImagesSize();
            // The list and totals are what the grid shows, so they change on the UI thread: at
            // once from a header's delete, posted from the background delete of all.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mList.remove(index);
                    totalSelectedCount -= count;
                    totalSelectedSize -= size;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(CountFooterViewHolder holder, int section) {
        holder.render("Footer " + (section + 1));
    }

    @Override
    protected void onBindItemViewHolder(CountItemViewHolder holder, final int section, final int position, int viewType) {
        DuplicateImageFindTask.ImageHolder imageHolder = mList.get(section).getImages().get(position);
        // Each bind starts a new ImageAsyncTask on the shared thread pool to load the image at
        // this path into the tile.
        ImageAsyncTask imageAsyncTask = new ImageAsyncTask(holder.imageView, size);
        imageAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageHolder.getImagePath());

        // The box reflects the current mode's rule for whether this image is selected.
        if (isAutoSelect) {
            holder.checkBox.setChecked(!imageHolder.isBestPicture);
        } else {
            holder.checkBox.setChecked(imageHolder.isSelected);
        }

        holder.txt_size.setText(StringUtils.convertFileSize(imageHolder.getImageSize()));

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared Gallery instance gets the tapped index and the group's image list
                // before GalleryActivity starts, and the intent carries no extras.
                Gallery.get().index = position;
                Gallery.get().setData(mList.get(section).getImages());
                context.startActivity(new Intent(context, GalleryActivity.class));
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the image up again by the captured section and position.
                final DuplicateImageFindTask.ImageHolder imageHolder = mList.get(section).getImages().get(position);
                System.out.println("CountSectionAdapter.onClick " + imageHolder.isBestPicture);
                boolean isChecked = ((CheckBox) v).isChecked();
                if (isAutoSelect) {
                    // In auto mode, checking clears isBestPicture and unchecking sets it, so a
                    // group can end up with more than one best picture.
                    imageHolder.isBestPicture = !isChecked;
                } else {
                    imageHolder.isSelected = isChecked;
                }
                System.out.println("CountSectionAdapter.onClick " + imageHolder.isBestPicture);

                // Totals move by one image either way; checking a 2,097,152-byte image adds 1 to
                // the count and 2,097,152 to the size.
                if (isChecked) {
                    totalSelectedCount++;
                    totalSelectedSize += imageHolder.getImageSize();
                } else {
                    totalSelectedCount--;
                    totalSelectedSize -= imageHolder.getImageSize();
                }
                ((DuplicateImageActivity) context).updateValues();
            }
        });
    }

    /**
     * For each group, keeps the largest image by getImageSize as best. The comparison skips only
     * images strictly smaller, so on a tie the later image wins: sizes 3, 5, 5 end with the third
     * image as best.
     */
    private void findBestPictures() {
        for (int i = 0; i < mList.size(); i++) {
            DuplicateImageFindTask.ImageHolder imageToKeep = null;
            for (DuplicateImageFindTask.ImageHolder image : mList.get(i).getImages()) {
                if (imageToKeep == null) {
                    imageToKeep = image;
                    image.isBestPicture = true;
                } else {
                    long storedImageSize = imageToKeep.getImageSize();
                    long currentImageSize = image.getImageSize();
                    if (currentImageSize < storedImageSize) continue;
                    imageToKeep.isBestPicture = false;
                    imageToKeep = image;
                    image.isBestPicture = true;
                }
            }
            // Selected size is the sum of every image in the group other than the best one.
            for (DuplicateImageFindTask.ImageHolder image : mList.get(i).getImages()) {
                if (!image.isBestPicture) {
                    totalSelectedSize += image.getImageSize();
                }
            }
            totalImagesCount += mList.get(i).getImages().size();
        }
        // One best picture per group is left out, so groups of 3 and 2 give 5 - 2 = 3.
        totalSelectedCount = totalImagesCount - mList.size();
        System.out.println("CountSectionAdapter.findBestPictures " + totalImagesCount + " " + totalSelectedCount + " " + totalSelectedSize);
    }

    public long getSelectedItemsSize() {
        return totalSelectedSize;
    }

    public int getSelectedCount() {
        return totalSelectedCount;
    }

}
