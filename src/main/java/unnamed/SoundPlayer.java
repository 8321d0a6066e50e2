/*
 * Wraps one media Player for a WAV resource: load creates, realizes and prefetches it, play starts
 * it when enabled, and close releases it. Every failure is printed and swallowed, so after a
 * failed load player is null and later play or close calls only print.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer
{

    public Player player;
    public boolean enabled = true;

    public final void load(String path)
    {
        try
        {
            player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/x-wav");
            // Realizing and prefetching here moves the loading work out of play.
            player.realize();
            player.prefetch();
        }
        catch (MediaException ex)
        {
            System.out.println("Media ex");
        }
        catch (IOException ex)
        {
            System.out.println("IO ex");
        }
        catch (Exception ex)
        {
            System.out.println("IO ex");
        }
    }

    public final void play()
    {
        try
        {
            // Checked on each call, so clearing enabled silences later plays without releasing the
            // player.
            if (enabled)
            {
                this.player.start();
            }
        }
        catch (MediaException e)
        {
            System.out.println("Media ex");
        }
        catch (Exception ex)
        {
            System.out.println("Media ex");
        }
    }

    public final void close()
    {
        try
        {
            this.player.close();
        }
        catch (Exception ex)
        {
            System.out.println("Media ex");
        }
    }
}
