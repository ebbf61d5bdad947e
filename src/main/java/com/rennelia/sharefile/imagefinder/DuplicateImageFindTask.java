package com.rennelia.sharefile.imagefinder;

import android.content.Context;
import android.os.AsyncTask;

import com.rennelia.sharefile.R;
import com.rennelia.sharefile.fmanager.MediaConstants;
import com.rennelia.sharefile.fmanager.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds groups of identical images under the folder given to execute. Two images are duplicates
 * when their content is the same: files are first grouped by size, and only files sharing a size
 * are read and compared by their MD5 digest. Hidden files and folders (such as .thumbnails) are
 * skipped.
 * <p>
 * Start, execute, progress and section callbacks are called on the worker thread; the finish
 * callback comes on the UI thread after every section has been reported. The finish count is the
 * number of extra copies (each group minus the one picture kept) and the size is their bytes.
 */
public class DuplicateImageFindTask extends AsyncTask<String, Void, Void> {

    private final DuplicateFindCallback callback;
    private final Context context;
    private int duplicateCount;
    private long duplicateSize;

    public DuplicateImageFindTask(DuplicateFindCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... paths) {
        File root = new File(paths[0]);
        List<File> images = new ArrayList<>();
        collectImages(root, images);
        callback.onDuplicateFindStart(root.getAbsolutePath(), images.size());

        Map<Long, List<File>> sameSize = new LinkedHashMap<>();
        for (File image : images) {
            List<File> list = sameSize.get(image.length());
            if (list == null) {
                list = new ArrayList<>();
                sameSize.put(image.length(), list);
            }
            list.add(image);
        }

        int done = 0;
        for (List<File> files : sameSize.values()) {
            if (files.size() > 1) {
                Map<String, List<File>> sameContent = new LinkedHashMap<>();
                for (File file : files) {
                    callback.onDuplicateFindExecute(file.getAbsolutePath(), duplicateCount);
                    String digest = getDigest(file);
                    if (digest != null) {
                        List<File> list = sameContent.get(digest);
                        if (list == null) {
                            list = new ArrayList<>();
                            sameContent.put(digest, list);
                        }
                        list.add(file);
                    }
                }
                for (List<File> group : sameContent.values()) {
                    if (group.size() > 1) {
                        reportGroup(group);
                    }
                }
            }
            done += files.size();
            callback.onDuplicateFindProgressUpdate(done * 100.0 / images.size());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onDuplicateFindFinished(duplicateCount, duplicateSize);
    }

    private void reportGroup(List<File> group) {
        List<ImageHolder> holders = new ArrayList<>();
        for (File file : group) {
            holders.add(new ImageHolder(file.getAbsolutePath(), file.length()));
        }
        duplicateCount += group.size() - 1;
        duplicateSize += (group.size() - 1) * group.get(0).length();
        String header = context.getString(R.string.duplicate_section_header, group.get(0).getName(), group.size());
        callback.onDuplicateSectionFind(new SectionItem(header, holders));
    }

    /**
     * Adds every image below dir, in name order, leaving out hidden entries.
     */
    private static void collectImages(File dir, List<File> images) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                collectImages(file, images);
            } else if (FileUtils.getMediaType(file) == MediaConstants.MEDIA_IMAGE) {
                images.add(file);
            }
        }
    }

    /**
     * MD5 of the file's content as hex, or null when the file cannot be read.
     */
    private static String getDigest(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface DuplicateFindCallback {
        void onDuplicateFindProgressUpdate(double finishPercentage);

        void onDuplicateFindStart(String startPath, int imageCount);

        void onDuplicateFindExecute(String compareImage, long duplicateImageCount);

        void onDuplicateFindFinished(int totalCountImage, long totalImagesSize);

        void onDuplicateSectionFind(SectionItem sectionItem);
    }

    /**
     * One group of identical images.
     */
    public static class SectionItem {
        private final String header;
        private final List<ImageHolder> images;

        public SectionItem(String header, List<ImageHolder> images) {
            this.header = header;
            this.images = images;
        }

        public String getHeader() {
            return header;
        }

        public List<ImageHolder> getImages() {
            return images;
        }

        /**
         * Images marked for removal: every image that is not the picture kept.
         */
        public int getSelectedImagesCount() {
            int count = 0;
            for (ImageHolder image : images) {
                if (!image.isBestPicture) {
                    count++;
                }
            }
            return count;
        }

        public long getSelectedImagesSize() {
            long size = 0;
            for (ImageHolder image : images) {
                if (!image.isBestPicture) {
                    size += image.getImageSize();
                }
            }
            return size;
        }
    }

    /**
     * One image of a group. Images sort by path.
     */
    public static class ImageHolder implements Comparable<ImageHolder> {
        public boolean isBestPicture;
        public boolean isSelected;
        private final String imagePath;
        private final long imageSize;

        public ImageHolder(String imagePath, long imageSize) {
            this.imagePath = imagePath;
            this.imageSize = imageSize;
        }

        public String getImagePath() {
            return imagePath;
        }

        public long getImageSize() {
            return imageSize;
        }

        @Override
        public int compareTo(ImageHolder other) {
            return imagePath.compareTo(other.imagePath);
        }
    }
}
