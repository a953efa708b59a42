/*
 * Stand-in for androidx.documentfile.provider.DocumentFile (androidx.documentfile, an AAR that no
 * reachable registry serves). A document of a storage-access-framework tree (or a single one),
 * read through DocumentsContract queries on the ContentResolver.
 */
package androidx.documentfile.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.util.ArrayList;

public class DocumentFile {
    private final Context mContext;
    private final Uri mUri;
    private final boolean mTree;
    private final DocumentFile mParent;

    DocumentFile(DocumentFile parent, Context context, Uri uri, boolean tree) {
        mParent = parent;
        mContext = context;
        mUri = uri;
        mTree = tree;
    }

    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        return new DocumentFile(null, context, singleUri, false);
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri) : DocumentsContract.getTreeDocumentId(treeUri);
        return new DocumentFile(null, context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId), true);
    }

    public DocumentFile getParentFile() {
        return mParent;
    }

    public Uri getUri() {
        return mUri;
    }

    private String queryString(String column) {
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(mUri, new String[] {column}, null, null, null);
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public String getName() {
        return queryString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    public String getType() {
        String type = queryString(DocumentsContract.Document.COLUMN_MIME_TYPE);
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(type) ? null : type;
    }

    public boolean isDirectory() {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(queryString(DocumentsContract.Document.COLUMN_MIME_TYPE));
    }

    public boolean isFile() {
        String type = queryString(DocumentsContract.Document.COLUMN_MIME_TYPE);
        return !DocumentsContract.Document.MIME_TYPE_DIR.equals(type) && !TextUtils.isEmpty(type);
    }

    public DocumentFile[] listFiles() {
        if (!mTree) {
            throw new UnsupportedOperationException();
        }
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(mUri, DocumentsContract.getDocumentId(mUri));
        ArrayList<DocumentFile> results = new ArrayList<>();
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(childrenUri,
                    new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            while (c != null && c.moveToNext()) {
                results.add(new DocumentFile(this, mContext,
                        DocumentsContract.buildDocumentUriUsingTree(mUri, c.getString(0)), true));
            }
        } catch (Exception e) {
            // an unreadable tree lists nothing, as in the library
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return results.toArray(new DocumentFile[0]);
    }

    public DocumentFile findFile(String displayName) {
        for (DocumentFile doc : listFiles()) {
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }
}
