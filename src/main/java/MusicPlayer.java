/*
 * Plays one bundled MIDI track at a time through the MIDP media API, shared through a lazily
 * created static instance. play turns a track id into a resource name, releases any earlier player
 * through stopMusic, then creates, realizes, prefetches and starts a new one at the stored volume.
 * Asking again for the current id only restarts the existing player. setVolume just stores a
 * clamped level, which the next play call applies. Media failures are caught and ignored
 * throughout.
 */
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {
    static MusicPlayer instance = null;
    /**
     * -99 matches no track, so the first real request always loads a player.
     */
    static byte currentTrack = -99;
    static int volume = 10;
    VolumeControl volumeControl;
    MainCanvas game = null;
    Player player = null;

    public MusicPlayer(MainCanvas game) {
        this.game = game;
    }

    /**
     * The game argument is only used by the first call; later calls return the existing instance
     * unchanged.
     */
    public static MusicPlayer getInstance(MainCanvas game) {
        if (instance == null) {
            instance = new MusicPlayer(game);
        }

        return instance;
    }

    public void stopMusic() {
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.close();
                this.player = null;
            } catch (Exception e) {
            }
        }

    }

    public void play(byte trackId, int loopCount) {
        // -99 picks a default: track 1 when the game is not active, track 0 otherwise.
        if (trackId == -99) {
            if (!this.game.active) {
                trackId = 1;
            } else {
                trackId = 0;
            }
        }

        // -1 stops playback only if GameController.musicOn is set, which every real track request
        // sets; stopping clears it.
        if (trackId == -1) {
            if (this.player != null) {
                try {
                    if (GameController.musicOn) {
                        this.player.stop();
                        GameController.musicOn = false;
                    }
                } catch (Exception e) {
                }
            }
        } else {
            if (!GameController.musicOn) {
                GameController.musicOn = true;
            }

            // Same id as last time: there is no reload, and the existing player gets the current
            // volume and is started again.
            if (currentTrack != trackId) {
                this.stopMusic();
                currentTrack = trackId;
                String audioName = "";
                // Ids other than 0, 1 and 2 leave audioName empty.
                switch (trackId) {
                    case 0:
                        audioName = "/1.mid";
                        break;
                    case 1:
                        audioName = "/2.mid";
                        break;
                    case 2:
                        audioName = "/3.mid";
                }

                InputStream audioStream = MIDPHelper.getResourceAsStream(this.game.midlet.getClass(), audioName);
                try {
                    this.player = Manager.createPlayer(audioStream, "audio/midi");
                    // Under the media API, a loopCount of -1 makes the player loop indefinitely.
                    this.player.setLoopCount(loopCount);
                    this.player.realize();
                    this.player.prefetch();
                    this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
                    this.volumeControl.setLevel(volume);
                    this.player.start();
                } catch (Exception e) {
                }
                try {
                    audioStream.close();
                } catch (Exception e) {
                }
            } else if (this.player != null) {
                try {
                    this.volumeControl.setLevel(volume);
                    this.player.start();
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Clamps to 0..100, so 150 becomes 100 and -5 becomes 0. A running player keeps its level
     * until play sets it.
     */
    public void setVolume(int newVolume) {
        volume = newVolume;
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }

    }
}
