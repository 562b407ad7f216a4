package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows a list of items as one image each. The item views carry no layout params, so both grids
 * and horizontal lists can lay them out.
 */
public abstract class DrawableAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;

    protected DrawableAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The drawable resource that shows the item.
     */
    protected abstract int drawableOf(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setPadding(4, 4, 4, 4);
        imageView.setBackgroundColor(Color.LTGRAY);
        imageView.setImageResource(drawableOf(items.get(position)));
        return imageView;
    }
}
