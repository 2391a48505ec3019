/*
 * Hands out one process-wide AttachmentHandler, whatever context is passed. The handler decodes
 * image previews from a file path and opens attachment files in another app through a FileProvider
 * uri. For a remote attachment, openAttachment keeps the activity and the prepared intent under
 * its attachmentKey and asks InfraBridge to download it. When attachmentSaved later arrives with
 * the same key, the handler takes that pair back and opens the saved path.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.content.FileProvider;
import android.util.Pair;
import android.widget.ImageView;

import com.belroria.blue.R;
import com.belroria.blue.activity.misc.Attachment;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the handler that shows attachments' previews and opens their files.
 */
public class AttachmentHandlerProvider {
    private static final AttachmentHandlerProvider instance = new AttachmentHandlerProvider();
    private final AttachmentHandler handler = new AttachmentHandler();

    /**
     * The context is not read. Every caller gets the same instance, and so shares one handler and
     * one map of pending opens.
     */
    public static AttachmentHandlerProvider getInstance(Context context) {
        return instance;
    }

    public AttachmentHandler getAttachmentHandler() {
        return handler;
    }

    public static class AttachmentHandler {

        /** Shows the picture in the file at key, scaled down to about the width; other files keep their icon. */
        public void loadPreview(ImageView imageView, String key, String messageUid, String accountUuid, int width) {
            // No key, or no file at the key yet (for example, not downloaded), leaves the view as
            // it is.
            if (key == null || !new File(key).exists()) {
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only reads the image's bounds without loading pixels, so the sample
            // size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(key, options);
            // A file BitmapFactory cannot decode leaves outWidth at zero or below, and a zero
            // width is skipped too; either way the view keeps its icon.
            if (options.outWidth > 0 && width > 0) {
                // The target height keeps the aspect ratio, with integer division. For example, a
                // 4000x3000 image at width 400 asks for 400 by 3000*400/4000 = 300.
                options.inSampleSize = Attachment.calculateInSampleSize(options, width, options.outHeight * width / options.outWidth);
                options.inJustDecodeBounds = false;
                imageView.setImageBitmap(BitmapFactory.decodeFile(key, options));
            }
        }

        /**
         * Pending opens keyed by attachmentKey. It is a concurrent map because attachmentSaved,
         * which hops to the UI thread, may be called from another thread while openAttachment puts
         * entries in.
         */
        private final Map<String, Pair<Activity, Intent>> downloads = new ConcurrentHashMap<>();

        /**
         * Has the app for the file's type show the file at key, titled (a message as message/rfc822), through a content:// uri
         * of the app's file provider; a remote attachment is not on the device yet: the user is told so, the engine downloads
         * it, and it opens once the engine has saved it.
         */
        public void openAttachment(Activity activity, String accountId, String title, String fileName, String key,
                                   String iconType, long size, boolean remote, String attachAccountId, String attachmentKey) {
            // For an extension it does not know, guessContentTypeFromName gives null, and the
            // intent then carries no type.
            String type = FileIconType.MESSAGE.name().equals(iconType) ? "message/rfc822" : URLConnection.guessContentTypeFromName(fileName);
            Intent view = new Intent(Intent.ACTION_VIEW)
                    .setType(type)
                    .putExtra(Intent.EXTRA_TITLE, title)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (remote) {
                AppHelper.makeToast(activity, Localizer.getInstance().getString("attachment_not_downloaded",
                        R.string.attachment_not_downloaded), false).show();
                // A second request for the same key replaces the first, so only the last activity
                // gets the file.
                downloads.put(attachmentKey, Pair.create(activity, view));
                // The key must be messageId.relId, split at the last dot. For example, "a.b.12"
                // gives message "a.b" and relId 12. The key needs a dot and a numeric tail, or
                // substring or parseLong throws.
                int relIdStart = attachmentKey.lastIndexOf('.');
                InfraBridge.downloadAttachment(attachmentKey.substring(0, relIdStart), Long.parseLong(attachmentKey.substring(relIdStart + 1)), title);
                return;
            }
            show(activity, view, key);
        }

        /** The engine saved the attachment (messageId.relId) at path: one the user asked to open opens now. */
        public void attachmentSaved(String attachmentKey, final String path) {
            // Removing the entry means a second save of the same key finds nothing and opens
            // nothing.
            final Pair<Activity, Intent> download = downloads.remove(attachmentKey);
            if (download != null) {
                // startActivity and the failure toast in show run on the activity's UI thread.
                download.first.runOnUiThread(() -> show(download.first, download.second, path));
            }
        }

        /**
         * The authority is the package name plus ".fileprovider". getUriForFile throws for a path
         * the provider does not share, and that failure, like a missing viewer app, ends in the
         * not-found toast.
         */
        private static void show(Activity activity, Intent view, String path) {
            try {
                // setDataAndType keeps the intent's type, which setData alone would clear.
                activity.startActivity(view.setDataAndType(FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", new File(path)), view.getType()));
            } catch (Exception e) {
                AppHelper.makeToast(activity, Localizer.getInstance().getString("error_activity_not_found",
                        R.string.error_activity_not_found), false).show();
            }
        }

        /** The file is shown by another app, which the user leaves: nothing of it stays open here. */
        public void closeAttachment(Activity activity, String accountId, String key, String attachmentKey) {
        }
    }
}
