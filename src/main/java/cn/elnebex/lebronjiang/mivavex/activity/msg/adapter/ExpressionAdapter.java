/*
 * Turns drawable names into square ImageView cells for an emoticon grid, resolving each name to a
 * drawable id each time a cell is bound. Cells are reused through convertView, so only newly made
 * cells get their size and scale type set.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.Mivavex.R;

import java.util.List;

/**
 * Cells of one emoticon page: each item is the name of the emoticon's drawable;
 * "delete_expression" is the delete key.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    private final int cellSize;

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        // The cell side is 40 dp in pixels; for example, density 2.0 gives 80 px square cells.
        cellSize = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        String name = getItem(position);
        // The delete key is matched by its exact name and uses a fixed drawable instead of a name
        // lookup.
        if ("delete_expression".equals(name)) {
            imageView.setImageResource(R.drawable.btn_delete);
        } else {
            // getIdentifier searches the app's own package and returns 0 when no drawable has this
            // name.
            imageView.setImageResource(getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
        }
        return imageView;
    }
}
