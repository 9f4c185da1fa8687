package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.beikelive.R;
import com.example.beikelive.bean.Bean;

import java.util.List;

/**
 * The menu's right list: one row a channel, with a mark on favourites, the selected one
 * highlighted.
 */
public class PlaylistAdapter extends ChannelAdapter {

    public PlaylistAdapter(Context context, List<Bean.AllpindaoBean.PlaylistBean> playlist) {
        // Only the layout and the binding differ. The highlight and recycling come from
        // ChannelAdapter.
        super(context, playlist, R.layout.item_channel);
    }

    @Override
    void bind(View row, int position) {
        // Any nonzero fav shows the star. The tests expect 1 on the channel list's row and 2 on
        // the favourites group's copy.
        Bean.AllpindaoBean.PlaylistBean channel = (Bean.AllpindaoBean.PlaylistBean) items.get(position);
        ((TextView) row.findViewById(R.id.channelRowName)).setText(channel.getName());
        ((TextView) row.findViewById(R.id.channelRowFav)).setText(channel.getFav() != 0 ? "★" : "");
    }
}
