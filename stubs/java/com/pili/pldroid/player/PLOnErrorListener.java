// Stand-in for the video player SDK, which no registry serves.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
