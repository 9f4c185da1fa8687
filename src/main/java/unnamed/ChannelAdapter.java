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
 * The menu's left list: one row a channel group, the selected one highlighted.
 */
public class ChannelAdapter extends BaseAdapter {

    public Context context;
    public List<Bean.AllpindaoBean> groups;
    public int selectedPosition = -1;

    public ChannelAdapter(Context context, List<Bean.AllpindaoBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    // -1 selects none.
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        }
        ((TextView) convertView).setText(groups.get(position).getGroup());
        convertView.setBackgroundResource(position == selectedPosition ? R.color.row_selected : android.R.color.transparent);
        return convertView;
    }
}
