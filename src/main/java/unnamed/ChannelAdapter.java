/*
 * Adapts a list of items to ListView rows. getView inflates the row layout only when no recycled
 * view is offered, lets bind fill in the text, and then colours the row at selectedPosition while
 * leaving every other row transparent. Subclasses pass their own layout and override bind. The
 * list is held as given, so changes to it show only after notifyDataSetChanged, which
 * setSelectedPosition also calls.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.beikelive.R;
import com.example.beikelive.bean.Bean;

import java.util.List;

/**
 * The menu's left list: one row a channel group, the selected one highlighted. PlaylistAdapter
 * shows the right list the same way.
 */
public class ChannelAdapter extends BaseAdapter {

    public Context context;
    public List<?> items;
    public int rowLayout;
    /**
     * Starts at -1 so that no row is highlighted until a position is chosen.
     */
    public int selectedPosition = -1;

    public ChannelAdapter(Context context, List<Bean.AllpindaoBean> groups) {
        this(context, groups, R.layout.item_group);
    }

    ChannelAdapter(Context context, List<?> items, int rowLayout) {
        this.context = context;
        this.items = items;
        this.rowLayout = rowLayout;
    }

    // -1 selects none.
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        bind(convertView, position);
        // The background is set on every call, recycled rows included, because a reused view may
        // still carry the highlight of the position it showed before.
        convertView.setBackgroundResource(position == selectedPosition ? R.color.row_selected : android.R.color.transparent);
        return convertView;
    }

    void bind(View row, int position) {
        ((TextView) row).setText(((Bean.AllpindaoBean) items.get(position)).getGroup());
    }
}
