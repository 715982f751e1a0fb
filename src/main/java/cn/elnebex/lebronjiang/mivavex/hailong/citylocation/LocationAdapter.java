/*
 * Adapts an array of location names for a list, showing each name in a row with a check icon next
 * to the entry that equals the current selection string. The selection is set at construction or
 * later through setSelectPosition, which redraws the rows. Tapping a row passes its position and
 * name to an optional ItemClickListener.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.citylocation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Mivavex.R;

public class LocationAdapter extends BaseAdapter {

    Context mContext;
    String[] locationArray;

    /**
     * Compared with equals against each entry in getView, so only rows whose text matches it
     * exactly show the check icon.
     */
    String selectName = "";

    public LocationAdapter(Context mContext, String[]  locationArray) {
        this.mContext = mContext;
        this.locationArray = locationArray;
    }

    public LocationAdapter(Context mContext, String[]  locationArray, String select) {
        this(mContext, locationArray, select, false);
    }

    public LocationAdapter(Context mContext, String[] locationArray, String select, boolean isList) {
        this.mContext = mContext;
        this.locationArray = locationArray;
        this.selectName = select;
    }

    /**
     * Replaces the selected name and asks the list to redraw, so the check icon moves to whichever
     * row now matches; a null value leaves every row unchecked, since equals with null is false.
     */
    public void setSelectPosition(String select){
        this.selectName = select;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }


    @Override
    public int getCount() {
        // A null array counts as empty, so the list asks for no rows at all.
        return locationArray == null ? 0 : locationArray.length;
    }

    @Override
    public Object getItem(int position) {
        return locationArray == null ? 0 : locationArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocationHolder locationHolder ;
        if(convertView == null){
            // A new row is inflated without a parent; a recycled row reuses the holder stored in
            // its tag, so findViewById is not repeated.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bdlocation_item, null);
            locationHolder = new LocationHolder();
            locationHolder.location = (TextView)convertView.findViewById(R.id.bdlocation_item_title);
            locationHolder.checkIcon = (ImageView)convertView.findViewById(R.id.bdlocation_item_icon);
            convertView.setTag(locationHolder);
        } else {
            locationHolder = (LocationHolder) convertView.getTag();
        }

        /**当item为全部时，改变字体颜色
         */
        if("选择全部".equals(locationArray[position]))
            locationHolder.location.setTextColor(mContext.getResources().getColor(R.color.app_orange_color));
        else
            locationHolder.location.setTextColor(mContext.getResources().getColor(R.color.app_black_color));

        // Text and icon visibility are reset on every call because a recycled row keeps the state
        // of the entry it showed before.
        locationHolder.location.setText(locationArray[position]);

        if(locationArray[position].equals(selectName)){
            locationHolder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            locationHolder.checkIcon.setVisibility(View.GONE);
        }

        // A fresh listener is attached on each bind and captures the current position, so a
        // recycled row reports the entry it now shows rather than its old one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.itemClick(position, locationArray[position]);
                }
            }
        });

        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private ItemClickListener itemClickListener;

    /**
     * The second argument is the row's display text, the same string shown in the list.
     */
    public interface ItemClickListener{
        void itemClick(int position, String locationCode);
    }

    class LocationHolder{
        TextView location;
        ImageView checkIcon;
    }

}
