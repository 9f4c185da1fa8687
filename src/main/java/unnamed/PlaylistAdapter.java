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
 * The menu's right list: one row a channel, with a mark on favourites, the selected one
 * highlighted.
 */
public class PlaylistAdapter extends BaseAdapter {

    public Context context;
    public List<Bean.AllpindaoBean.PlaylistBean> playlist;
    public int selectedPosition = -1;

    public PlaylistAdapter(Context context, List<Bean.AllpindaoBean.PlaylistBean> playlist) {
        this.context = context;
        this.playlist = playlist;
    }

    // -1 selects none.
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        }
        Bean.AllpindaoBean.PlaylistBean channel = playlist.get(position);
        ((TextView) convertView.findViewById(R.id.channelRowName)).setText(channel.getName());
        ((TextView) convertView.findViewById(R.id.channelRowFav)).setText(channel.getFav() != 0 ? "★" : "");
        convertView.setBackgroundResource(position == selectedPosition ? R.color.row_selected : android.R.color.transparent);
        return convertView;
    }
}
