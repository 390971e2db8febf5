/*
 * Checks the movie files written by the app's recorder against their atom layout, and checks what
 * VideoReader gives back for them and for altered copies. Movies.movie makes each file; the test
 * reads the raw bytes with a big-endian ByteBuffer and finds atoms inside moov with Movies.atom,
 * whose offset points at an atom's size field. Later tests patch fields, or insert bytes with
 * Movies.resize, write the result to another file and parse that. Pixel checks use the recorder's
 * colouring, where frame i has red 67i mod 256.
 */
package com.ralvovex.videocamillusionpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Color;

import com.ralvovex.atom.AtomWriter;
import com.ralvovex.atom.ByteUtil;
import com.ralvovex.video.reader.VideoReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MovieFileTest {
	@Test
	public void readerReadsBackTheAtomsTheRecorderWrites() throws Exception {
		// 120 frames 40 ms apart at speed 2 with green 100, enough to pass the 100-frame boundary
		// checked at the end.
		File movie = Movies.movie("long.mov", 120, 40, 2, 100);
		byte[] f = Files.readAllBytes(movie.toPath());
		ByteBuffer b = ByteBuffer.wrap(f);
		VideoReader r = Movies.read(movie);
		assertEquals(1, r.status);
		assertEquals(120, r.frameCount);

		// ftyp, wide, mdat of the frames, maud of the sound, moov closing the file
		int mdat = 40;
		// Each atom starts with a 4-byte size that includes its 8-byte header, so adding it steps
		// to the next sibling.
		int maud = mdat + b.getInt(mdat);
		int moov = maud + b.getInt(maud);
		assertEquals("ftypwidemdatmaudmoov", new String(f, 4, 4) + new String(f, 36, 4) + new String(f, mdat + 4, 4)
				+ new String(f, maud + 4, 4) + new String(f, moov + 4, 4));
		// The moov atom must end exactly at the end of the file.
		assertEquals(f.length, moov + b.getInt(moov));

		// video track: stts one entry a frame, stsz one size a frame, stco at the frames, stsd, mdhd in ms
		int stts = Movies.atom(f, "stts", 0);
		// In stts, the entry count is at +12 and (count, duration) pairs start at +16; one entry a
		// frame gives 120 entries, the first lasting 40 and the last lasting 0.
		assertEquals(120, b.getInt(stts + 12));
		assertEquals(40, b.getInt(stts + 20));
		assertEquals(0, b.getInt(stts + 16 + 119 * 8 + 4));
		int stsz = Movies.atom(f, "stsz", 0);
		// In stsz the count is at +16 and the size table at +20; the sizes add up to mdat's
		// payload, its size less its 8-byte header.
		assertEquals(120, b.getInt(stsz + 16));
		int sizes = 0;
		for (int i = 0; i < 120; i++) {
			sizes += b.getInt(stsz + 20 + 4 * i);
		}
		assertEquals(b.getInt(mdat) - 8, sizes);
		// The only chunk offset points just past mdat's header, so all frames form one chunk.
		assertEquals(mdat + 8, b.getInt(Movies.atom(f, "stco", 0) + 16));
		int stsd = Movies.atom(f, "stsd", 0);
		assertEquals(64, b.getShort(stsd + 48));
		assertEquals(48, b.getShort(stsd + 50));
		// 0xFFFF and 0xFFFFFFFF read as 65535 and 4294967295, so both ByteUtil readers return
		// unsigned values.
		assertEquals(65535, ByteUtil.readShort(Arrays.copyOfRange(f, stsd + 100, stsd + 102)));
		assertEquals(4294967295L, ByteUtil.readInt(new byte[] { -1, -1, -1, -1 }));
		int mdhd = Movies.atom(f, "mdhd", 0);
		assertEquals(1000, b.getInt(mdhd + 20));
		// The duration at +24 is 119 * 40 = 4760 ms, where the last frame starts, since its stts
		// entry lasts 0.
		assertEquals(119 * 40, b.getInt(mdhd + 24));

		// sound track: its samples fill maud, at the recorder's sample rate
		int samples = r.audioTrack.getDataSize() / 2;
		assertEquals(maud + 8, r.audioTrack.getDataStart());
		assertEquals(maud + 8, b.getInt(Movies.atom(f, "stco", 1) + 16));
		assertEquals(samples, b.getInt(Movies.atom(f, "stsz", 1) + 16));
		int soundHeader = Movies.atom(f, "mdhd", 1);
		assertEquals(8000, b.getInt(soundHeader + 20));
		assertEquals(samples, b.getInt(soundHeader + 24));
		// The reader's timescale reports the sound track's 8000, not the video's 1000.
		assertEquals(8000, r.timescale);

		// frames past 100 are found from the cached offsets and times
		assertEquals(101 * 40, r.getFrameTime(101));
		assertEquals(119 * 40, r.getFrameTime(119));
		// 4760 ms shows as 00:04, so the duration is cut down to whole seconds.
		assertEquals("00:04", r.getDuration());
		for (int i : new int[] { 0, 99, 100, 101, 119 }) {
			// Frames on both sides of 100 must come back in order: frame 101 has red 6767 mod 256
			// = 111, within 3.
			assertEquals(i * 67 % 256, Color.red(r.getFrame(i).getPixel(32, 24)), 3);
		}
	}

	@Test
	public void truncatedOrForeignFilesGiveStatusTwo() throws Exception {
		byte[] f = Files.readAllBytes(Movies.movie("m.mov", 3, 40, 2, 0).toPath());
		File cut = new File(Movies.dir(), "cut.mov");
		// Cut where stsz's size table starts, so the table is missing.
		Files.write(cut.toPath(), Arrays.copyOf(f, Movies.atom(f, "stsz", 0) + 20));
		assertEquals(2, Movies.read(cut).status);
		// Cut 8 bytes before mvhd's size field, which leaves the movie header unfinished.
		Files.write(cut.toPath(), Arrays.copyOf(f, Movies.atom(f, "mvhd", 0) - 8));
		assertEquals(2, Movies.read(cut).status);
		Files.write(cut.toPath(), "not a movie".getBytes());
		assertEquals(2, Movies.read(cut).status);
		// All-zero bytes give an atom size of 0.
		Files.write(cut.toPath(), new byte[64]);
		assertEquals(2, Movies.read(cut).status);
		assertEquals(2, Movies.read(new File(Movies.dir(), "missing.mov")).status);
		// each parse closes the file that the parse before it opened
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(cut.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	@Test
	public void readerFollowsTheTimescaleAndChunksOfOtherMovies() throws Exception {
		byte[] f = Files.readAllBytes(Movies.movie("t.mov", 4, 700, 2, 0).toPath());
		File other = new File(Movies.dir(), "other.mov");

		// a timescale of 500 units a second: 700 units last 1.4 s
		byte[] g = f.clone();
		// Only the timescale changes: each frame still lasts 700 units, now 1.4 s at 500 a second,
		// so frame 2 starts at 2800 ms, and 2100 units give 4.2 s, shown as 00:04.
		ByteBuffer.wrap(g).putInt(Movies.atom(g, "mdhd", 0) + 20, 500);
		Files.write(other.toPath(), g);
		VideoReader r = Movies.read(other);
		assertEquals(2 * 1400, r.getFrameTime(2));
		assertEquals("00:04", r.getDuration());

		// frames 2 and 3 in a second chunk, after 100 bytes of another track in mdat
		ByteBuffer b = ByteBuffer.wrap(f);
		int first = b.getInt(Movies.atom(f, "stco", 0) + 16);
		int stsz = Movies.atom(f, "stsz", 0);
		// The offset of frame 2 is the first chunk plus the sizes of frames 0 and 1.
		int second = first + b.getInt(stsz + 20) + b.getInt(stsz + 24);
		// 100 zero bytes go in before frame 2, and resize grows mdat, the atom that holds them.
		g = Movies.resize(f, second, 100);
		int stco = Movies.atom(g, "stco", 0);
		// stco gains 4 bytes for a second chunk offset.
		g = Movies.resize(g, stco + 16, 4);
		b = ByteBuffer.wrap(g);
		// Two chunks, at first and second + 100, and stsc's first samples-per-chunk value at +20
		// set to 2, so each chunk holds two frames.
		b.putInt(stco + 12, 2).putInt(stco + 16, first).putInt(stco + 20, second + 100).putInt(Movies.atom(g, "stsc", 0) + 20, 2);
		int sound = Movies.atom(g, "stco", 1) + 16;
		// The sound data sits after the inserted bytes, so its chunk offset also moves by 100.
		b.putInt(sound, b.getInt(sound) + 100);
		Files.write(other.toPath(), g);
		r = Movies.read(other);
		for (int i = 0; i < 4; i++) {
			assertEquals(i * 67 % 256, Color.red(r.getFrame(i).getPixel(32, 24)), 3);
		}
	}

	@Test
	public void readerTakesEntriesThatCoverSeveralFrames() throws Exception {
		// as other muxers write: stts (2 frames, 40 ms), (1, 0); stsz one size for all, no table
		File movie = Movies.movie("shared.mov", 3, 40, 2, 0);
		byte[] f = Files.readAllBytes(movie.toPath());
		int stts = Movies.atom(f, "stts", 0);
		int stsz = Movies.atom(f, "stsz", 0);
		// The stts entries become (2, 40) and (1, 0); the third entry's count was already 1, so
		// frame 2 starts at 80 ms.
		ByteBuffer b = ByteBuffer.wrap(f).putInt(stts + 12, 2).putInt(stts + 16, 2).putInt(stts + 28, 0);
		// The first frame's size moves into the shared sample size field at +12, and the table
		// entries are zeroed.
		b.putInt(stsz + 12, b.getInt(stsz + 20)).putInt(stsz + 20, 0).putInt(stsz + 24, 0).putInt(stsz + 28, 0);
		Files.write(movie.toPath(), f);
		VideoReader r = Movies.read(movie);
		assertEquals(3, r.frameCount);
		assertEquals(80, r.getFrameTime(2));
		assertEquals(0, Color.red(r.getFrame(0).getPixel(32, 24)), 3);
	}

	@Test
	public void aPascalStringTooLongForItsFieldIsRefused() throws Exception {
		// 32 bytes hold the length byte and at most 31 characters
		RandomAccessFile raf = new RandomAccessFile(File.createTempFile("atom", null), "rw");
		// An initializer sets the writer's file field and writeData does nothing, which is enough
		// to call writePascalString on its own.
		AtomWriter w = new AtomWriter() {
			{
				file = raf;
			}

			@Override
			protected void writeData() {
			}
		};
		// 32 characters are one more than the field can hold.
		assertThrows(IllegalArgumentException.class, () -> w.writePascalString("x".repeat(32)));
		raf.close();
	}
}
