/*
 * Shows each DocumentData as a center-cropped thumbnail in a grid and toggles its selection on
 * tap. The list is held by reference, not copied. Item size comes from DocumentManager. After each
 * tap the adapter recounts the selections over the whole list, so the CountChangeListener always
 * gets a total, never a difference.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import br.com.teldelia.mobile.R;
import documentmodel.DocumentData;
import manager.DocumentManager;

/** The documents' grid: a thumbnail each; a tap selects or unselects it. */
public class DocumentGridAdapter extends BaseAdapter {

    /** Told the number of selected documents whenever it changes. */
    public interface CountChangeListener {
        void onCountChanged(int count);
    }

    private final Context context;
    private final List<DocumentData> documents;
    private final DocumentManager documentManager;
    private final CountChangeListener countListener;

    public DocumentGridAdapter(Context context, List<DocumentData> documents, DocumentManager documentManager, CountChangeListener countListener) {
        this.context = context;
        this.documents = documents;
        this.documentManager = documentManager;
        this.countListener = countListener;
    }

    /**
     * Appends without notifying the grid; call notifyDataSetChanged for the new item to appear.
     */
    public void addDocument(DocumentData document) {
        documents.add(document);
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public DocumentData getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused by casting, which holds because every view this adapter makes
        // is an ImageView.
        ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
        DocumentData document = documents.get(position);
        view.setLayoutParams(new AbsListView.LayoutParams(documentManager.getItemWidth(), documentManager.getItemHeight()));
        view.setPadding(8, 8, 8, 8);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(thumbnail(document));
        view.setBackgroundResource(document.isSelected() ? R.color.selected : android.R.color.transparent);
        // The listener captures this position's document, and a recycled view gets a new listener
        // on each bind, so it toggles the right item. Example: with three documents of which one
        // is selected, tapping an unselected one reports two.
        view.setOnClickListener(v -> {
            document.setSelected(!document.isSelected());
            notifyDataSetChanged();
            int count = 0;
            for (DocumentData each : documents) {
                count += each.isSelected() ? 1 : 0;
            }
            countListener.onCountChanged(count);
        });
        return view;
    }

    private Bitmap thumbnail(DocumentData document) {
        // A document without an encoded image falls back to decoding the file at its path;
        // otherwise the image string is Base64 text, decoded to bytes first.
        if (document.getImage() == null) {
            return BitmapFactory.decodeFile(document.getPath());
        }
        byte[] image = Base64.decode(document.getImage(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }
}
