// Stand-in for the video player SDK, which no registry serves.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
