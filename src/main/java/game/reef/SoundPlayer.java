/*
 * Keeps raw sound bytes in numbered slots and plays them through MMAPI Player objects. lastPlayed
 * records the slot whose Player was last prepared, and playing records whether it was started.
 * setCapacity sizes the slots, loadSound reads "<name>.mid" into a slot and prepares it, and
 * playOnce stops whatever is running, prepares its slot and starts it. Media errors and player
 * ERROR events fall back to reset, which stops and forgets the current player. While disabled,
 * prepare, play and stop do nothing.
 */
package game.reef;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {
    private Player[] players = null;
    private byte[][] sounds;
    private byte[] soundTypes;
    /**
     * Number of slots, not of loaded sounds; loadSound rejects any index at or above it.
     */
    private int soundCount;
    private int lastPlayed;
    public boolean enabled = true;
    public boolean playing = false;

    public SoundPlayer() {
        this.enabled = true;
        this.lastPlayed = -1;
        this.soundTypes = null;
        this.sounds = null;
        this.soundCount = 0;
    }

    public final void setCapacity(int capacity) {
        byte[][] oldSounds = this.sounds;
        byte[] oldTypes = this.soundTypes;
        Player[] oldPlayers = this.players;
        this.sounds = new byte[capacity][];
        this.soundTypes = new byte[capacity];
        this.players = new Player[capacity];
        if (oldSounds != null) {
            // Slots below the old count are carried over and the rest start empty: growing from 3
            // to 5 keeps slots 0 to 2 and clears 3 and 4.
            for (int i = 0; i < this.soundCount; ++i) {
                this.sounds[i] = oldSounds[i];
                this.soundTypes[i] = oldTypes[i];
                this.players[i] = oldPlayers[i];
            }
        }

        for (int i = this.soundCount; i < capacity; ++i) {
            this.sounds[i] = null;
            this.soundTypes[i] = 0;
            this.players[i] = null;
        }

        this.soundCount = capacity;
    }

    /**
     * reset runs before enabled is cleared because stop returns at once while disabled. In the
     * other order a running player would not be stopped.
     */
    public final void setEnabled(boolean on) {
        if (!on) {
            this.reset();
        }

        this.enabled = on;
    }

    public final void reset() {
        this.stop();
        // Clearing lastPlayed makes the next prepare of any slot pass its lastPlayed check again.
        this.lastPlayed = -1;
        this.playing = false;
    }

    /**
     * Stops the running player, then clears lastPlayed and playing whatever index is released.
     */
    private void release(int index) {
        System.out.println(" Unprepare index = " + index);
        this.stop();
        this.lastPlayed = -1;
        this.playing = false;
        if (this.players[index] != null) {
            try {
                // An IllegalStateException from deallocate or close is ignored and the slot is
                // still cleared, so the next prepare builds a new Player.
                this.players[index].deallocate();
                this.players[index].close();
            } catch (IllegalStateException ignored) {

            }

            this.players[index] = null;
        }
    }

    public final boolean loadSound(int index, String name) {
        if (index >= this.soundCount) {
            return false;
        } else {
            try {
                byte[] data;
                // A missing resource makes readResource return null, which is turned into the
                // failure path that empties the slot and returns false.
                if ((data = this.readResource(name + ".mid")) == null) {
                    throw new Exception();
                }

                this.sounds[index] = data;
                // Type 0 selects "audio/midi" in prepare.
                this.soundTypes[index] = 0;
                // The Player is built here, before the first play, but only while sound is
                // enabled.
                this.prepare(index);
                return true;
            } catch (Exception e) {
                this.sounds[index] = null;
                return false;
            }
        }
    }

    private void prepare(int index) {
        System.out.println(" PrepareSound. IsEnabled = " + this.enabled + "; lastPlayed = " + this.lastPlayed + "; current = " + index);
        // A slot that is already the last prepared one is left as it is, so its Player is reused.
        if (this.enabled && this.sounds[index] != null && this.lastPlayed != index) {
            String contentType = null;
            switch (this.soundTypes[index]) {
                case 0:
                    contentType = "audio/midi";
                    break;
                case 1:
                    contentType = "audio/x-wav";
                    break;
                case 2:
                    // Any other type value leaves contentType null.
                    contentType = "audio/amr";
            }

            // Slot 2 keeps its cached Player and only stops the last one, so it is not rebuilt.
            // Every other slot also stops the last one, then drops its Player and gets a new one
            // from the stored bytes.
            if (index != 2) {
                this.release(index);
            } else {
                this.reset();
            }

            try {
                if (this.players[index] == null) {
                    ByteArrayInputStream stream = new ByteArrayInputStream(this.sounds[index]);
                    this.players[index] = Manager.createPlayer(stream, contentType);
                    this.players[index].addPlayerListener(this);
                }

                // lastPlayed is set only on success; each failure path resets instead.
                this.lastPlayed = index;
            } catch (IOException e) {
                this.reset();
            } catch (MediaException e) {
                this.reset();
            } catch (IllegalStateException e) {
                this.reset();
            }

        }
    }

    private void play(int index, boolean loop) {
        if (this.enabled && this.sounds[index] != null) {
            System.out.println(" PLAY ... ID = " + index);
            // Stopping first also rewinds the old player, so replaying the same slot, which
            // prepare leaves untouched, starts from the beginning.
            this.stop();
            this.prepare(index);

            try {
                if (this.players[index].getState() != Player.STARTED && this.players[index].getState() != Player.CLOSED) {
                    // A loop count of -1 repeats without end and 1 plays once. It is set only
                    // while the player is not started, because MMAPI refuses it on a started
                    // player.
                    if (loop) {
                        this.players[index].setLoopCount(-1);
                    } else {
                        this.players[index].setLoopCount(1);
                    }
                }

                if (this.players[index].getState() != Player.CLOSED) {
                    this.players[index].start();

                    try {
                        // The 150 ms sleep blocks the calling thread, which is the game loop when
                        // called from a frame.
                        Thread.sleep(150L);
                    } catch (Exception ignored) {

                    }

                    this.playing = true;
                }
            } catch (Exception e) {
                // If prepare failed, the slot's Player is null, and the exception that follows is
                // caught here and resets the state.
                this.reset();
            }

        }
    }

    public final void playOnce(int index) {
        // The only public way to play a sound; it never loops.
        this.play(index, false);
    }

    public final void stop() {
        System.out.println("STOP. IsEnabled = " + this.enabled);
        if (!this.enabled) {
            return;
        }
        if (this.playing) {
            try {
                // Only a STARTED player is stopped, and rewound so that it plays
                // again from the start. Otherwise playing stays true.
                if (this.lastPlayed != -1 && this.players[this.lastPlayed] != null && this.players[this.lastPlayed].getState() == Player.STARTED) {
                    if (this.players[this.lastPlayed].getState() != Player.CLOSED) {
                        this.players[this.lastPlayed].stop();
                        this.players[this.lastPlayed].setMediaTime(0L);
                    }

                    this.playing = false;
                }
            } catch (IllegalStateException e) {
                this.reset();
            } catch (MediaException e) {
                this.reset();
            }
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        // Any ERROR event from a player resets the state, so the next play prepares its slot
        // again.
        if (event == PlayerListener.ERROR) {
            this.reset();
        }
    }

    private byte[] readResource(String path) {
        ByteArrayOutputStream output = null;
        InputStream input = null;
        byte[] data = null;
        try {
            input = this.getClass().getResourceAsStream(path);
            output = new ByteArrayOutputStream();

            // Copies the resource one byte at a time until read returns -1.
            for (int read = input.read(); read >= 0; read = input.read()) {
                output.write(read);
            }

            input.close();

            data = output.toByteArray();
        } catch (Exception e) {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }

                // Any failure, including a null stream for a missing resource, gives a null
                // result.
                data = null;
            } catch (Exception ignored) {

            }
        }

        return data;
    }
}
