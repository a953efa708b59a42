package cn.elvetro.manga.logic;

/**
 * Receives the commands of the video player's controls.
 */
public interface CommandListener {
    void onCommand(int command);
}
