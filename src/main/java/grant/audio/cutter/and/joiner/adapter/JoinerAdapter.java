/*
 * Binds the Joiner page's list of song paths to rows and sends each row's clicks back to
 * JoinerFragment. Each adapter fixes one playing state: playingPath and song_position decide which
 * row shows the stop icon. A play click passes the clicked path and position to reloadItems, so
 * the next adapter marks that row.
 */
package grant.audio.cutter.and.joiner.adapter;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import grant.audio.cutter.and.joiner.R;
import grant.audio.cutter.and.joiner.fragment.JoinerFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * One row a song to join: its file name, a button to play or stop it and one to remove it. The
 * row at song_position is the one playing and shows the stop icon.
 */
public class JoinerAdapter extends RecyclerView.Adapter<JoinerAdapter.Holder> {

    private final JoinerFragment fragment;
    /**
     * The caller's list itself is kept here, not a copy.
     */
    private final ArrayList<String> songs;
    private final String playingPath;
    private final int song_position;

    public JoinerAdapter(JoinerFragment fragment, ArrayList<String> songs, String playingPath, int song_position) {
        this.fragment = fragment;
        this.songs = songs;
        this.playingPath = playingPath;
        this.song_position = song_position;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final FloatingActionButton play;
        final View remove;

        Holder(View row) {
            super(row);
            name = row.findViewById(R.id.name);
            play = row.findViewById(R.id.play);
            remove = row.findViewById(R.id.remove);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // the layout params.
        return new Holder(LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.item_joiner, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        final String path = songs.get(position);
        // Both the index and the path must match. With songs [a, b], playingPath b and
        // song_position 1, only row 1 shows stop, even if b were also at row 0.
        final boolean playing = position == song_position && path.equals(playingPath);

        holder.name.setText(new File(path).getName());
        holder.play.setImageResource(playing ? R.drawable.stop : R.drawable.play);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playing is fixed at bind time, so a click acts on the state that the row
                // currently shows.
                if (playing) {
                    fragment.stopAudio();
                    fragment.reloadItems();
                } else {
                    fragment.playAudio(path, holder.play);
                    fragment.reloadItems(path, position);
                }
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes by index, so the same path at another row stays in the list.
                fragment.removeSong(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
