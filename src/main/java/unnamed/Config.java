/*
 * Plays MIDI tracks through MMAPI players addressed by Integer ids, and holds global audio and
 * detail flags. register builds a realized, prefetched player from a class resource and records
 * its file name, so that preparePlayer can rebuild the player if it is closed. play starts a track
 * looping without end. Only one track is current at a time, and switching stops the old one first.
 * All state is static and shared by every caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class Config
{

	public Config()
	{
	}

	public static Integer register(String fileName)
		throws IOException, MediaException
	{
		// Ids count up from 0 in registration order; registering the same file twice yields a new
		// id and a second player.
		Integer id = new Integer(sourcesById.size());
		playersById.put(id, createPlayer(fileName));
		sourcesById.put(id, fileName);
		return id;
	}

	public static void play(Integer id)
	{
		// musicEnabled starts false, so nothing plays until a caller turns it on.
		if(!musicEnabled)
			return;
		startPlayback(id, -1);
	}

	private static void startPlayback(Integer musicId, int loopCount)
	{
		if(musicId == null)
			return;
		if(!musicEnabled)
			return;
		try
		{
			// This is a reference comparison, so only the very Integer object returned by register
			// counts as current; an equal but different Integer goes through the stop-and-restart
			// path.
			if(currentId == musicId)
			{
				currentPlayer = preparePlayer(currentPlayer, musicId);
				currentPlayer.setMediaTime(0L);
				int state = currentPlayer.getState();
				// Replaying the current track rewinds it and starts it only if it is not already
				// running.
				if(state != Player.STARTED)
					currentPlayer.start();
				return;
			}
			// Stopping first keeps two tracks from sounding at once.
			stop();
			currentPlayer = (Player)playersById.get(musicId);
			currentPlayer = preparePlayer(currentPlayer, musicId);
			// A loop count of -1 makes MMAPI repeat the track indefinitely; rewinding the current
			// track leaves its loop count unchanged.
			currentPlayer.setLoopCount(loopCount);
			currentPlayer.setMediaTime(0L);
			currentPlayer.start();
			// currentId is set only after start succeeds; on an exception it stays null from the
			// stop above.
			currentId = musicId;
		}
		catch(Exception ex)
		{
			throw new RuntimeException("playMusic Exception (id = " + musicId.intValue() + "): " + ex.getMessage());
		}
	}

	public static void stop()
	{
		if(currentId == null)
			return;
		try
		{
			currentPlayer.stop();
			// Only the id is cleared; currentPlayer keeps the stopped player, and the next
			// startPlayback call replaces it.
			currentId = null;
		}
		catch(Exception ex)
		{
			throw new RuntimeException("playMusic Exception: " + ex.getMessage());
		}
	}

	private static Player createPlayer(String fileName)
		throws IOException, MediaException
	{

		// lock serves only as a class from which the resource is loaded.
		InputStream is = lock.getClass().getResourceAsStream(fileName);

		Player player = Manager.createPlayer(is, "audio/midi");

		player.realize();
		player.prefetch();
		return player;
	}

	private static Player preparePlayer(Player player, Integer musicId)
		throws IOException, MediaException
	{
		// a closed or missing player is recreated from its resource
		if(player == null || player.getState() == Player.CLOSED)
		{
			String fileName = (String)sourcesById.get(musicId);
			Player newPlayer = createPlayer(fileName);
			playersById.remove(musicId);
			playersById.put(musicId, newPlayer);
			return newPlayer;
		} else
		{
			return player;
		}
	}

	private static final Hashtable playersById = new Hashtable();
	private static final Hashtable sourcesById = new Hashtable();
	private static final Object lock = new Object();
	private static Integer currentId = null;
	private static Player currentPlayer = null;
	public static boolean musicEnabled = false;
	public static boolean sfxEnabled = true;
	public static boolean paused = false;
	public static boolean muted = false;
	// the "details" setting: VoxelRenderer samples the terrain bilinearly when it is on
	public static boolean highQuality = false;


}
