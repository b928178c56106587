/*
 * JUnit tests for the discapede sketch that run it headless and check its game rules. game()
 * builds a sketch drawing into an off-screen 500x500 graphics and runs setup, and emptyField()
 * strips it down to a bare arena. frame() simulates one tick by setting the mouse state and
 * calling draw once. Each test steers the guy with the mouse, drives frames, and then inspects the
 * sketch's shrooms, centipedes, bullet and ccount.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphicsJava2D;

public class discapedeTest {

	/**
	 * Tolerance for every float comparison in these tests.
	 */
	float E = 0.001f;

	// a started sketch, drawing into a real 500x500 JAVA2D graphics
	discapede game() {
		discapede game = new discapede();
		PGraphicsJava2D g = new PGraphicsJava2D();
		// The graphics must be attached and assigned to game.g before setup runs, so setup and
		// draw have a surface to render into.
		g.setParent(game);
		g.setPrimary(false);
		g.setSize(500, 500);
		g.beginDraw();
		game.g = g;
		// Seeding before setup makes the random field layout the same on every run.
		game.randomSeed(1);
		game.setup();
		return game;
	}

	// no mushrooms, and one still segment on the west rim, so no new wave comes
	discapede emptyField() {
		discapede game = game();
		game.shrooms.clear();
		game.centipedes.clear();
		// Nothing here adds the segment to the list, so the Centipede constructor is relied on to
		// register itself; a length of 0 gives a single segment.
		game.new Centipede(10, game.MIDY, 0, 0);
		return game;
	}

	void frame(discapede game, int mx, int my, boolean pressed) {
		// The mouse fields are set before draw because draw reads them within the same tick.
		game.mouseX = mx;
		game.mouseY = my;
		game.mousePressed = pressed;
		game.draw();
	}

	// the guy stands MAXOUT east of the centre and faces east
	void standEast(discapede game) {
		frame(game, 480, 250, false);
		assertEquals(game.MIDX + game.guy.MAXOUT, game.guy.x, E);
	}

	// with the guy at (250, 300): a head at (x, 250) moving east, its body laid out west of it
	discapede.Centipede eastHead(discapede game, float x, int len) {
		// This first frame places the guy before the head exists, so later frames with the same
		// mouse keep him there.
		frame(game, 250, 300, false);
		discapede.Centipede head = game.new Centipede(x, 250, PApplet.PI, len);
		head.isHead = true;
		// The constructor's angle only decides where the body is laid, so the heading is reset to
		// east afterwards.
		head.angle = 0;
		return head;
	}

	int heads(discapede game) {
		int n = 0;
		for (Object o : game.centipedes) {
			if (((discapede.Centipede) o).isHead) { n++; }
		}
		return n;
	}

	@Test
	public void startLaysOutTheFieldAndTheFirstWave() {
		discapede game = game();
		assertEquals(500, game.width);
		assertEquals(500, game.height);
		assertEquals("blank", game.getCursor().getName());
		// Every mushroom must lie in the ring from GAMESIZE/16 to GAMESIZE*7/16 around the centre.
		assertEquals(40, game.shrooms.size());
		for (Object o : game.shrooms) {
			discapede.Shroom s = (discapede.Shroom) o;
			float d = PApplet.dist(s.x, s.y, game.MIDX, game.MIDY);
			assertTrue(d >= game.GAMESIZE/16 - E && d <= game.GAMESIZE*7/16 + E);
		}
		assertEquals(1, game.ccount);
		assertEquals(11, game.centipedes.size());
		assertEquals(1, heads(game));
		for (Object o : game.centipedes) {
			discapede.Centipede c = (discapede.Centipede) o;
			if (c.isHead) { assertEquals(game.GAMESIZE/2, PApplet.dist(c.x, c.y, game.MIDX, game.MIDY), E); }
		}
	}

	@Test
	public void guyFollowsTheMouseOutOfMushroomsAndNearTheCentre() {
		discapede game = emptyField();
		discapede.Shroom s = game.new Shroom(290, 250);
		game.shrooms.add(s);

		// on the mushroom: pushed out west along the line from its centre, facing away from the centre
		frame(game, 285, 250, false);
		// The guy ends up exactly touching the mushroom: 290 minus its radius sz*5 and half the
		// guy's size.
		assertEquals(290 - (s.sz*5 + game.guy.GUYSIZE/2), game.guy.x, E);
		assertEquals(250, game.guy.y, E);
		assertEquals(0, game.guy.angle, E);

		// far outside MAXOUT: only to its edge
		frame(game, 250, 0, false);
		// The mouse is 250 above the centre, so the guy is clamped to MAXOUT on that line and
		// faces straight up.
		assertEquals(250, game.guy.x, E);
		assertEquals(250 - game.guy.MAXOUT, game.guy.y, E);
		assertEquals(-PApplet.HALF_PI, game.guy.angle, E);
	}

	@Test
	public void pressShootsOneBulletThatIsGoneAtTheRim() {
		discapede game = emptyField();
		standEast(game);
		frame(game, 480, 250, true);
		discapede.Bullet shot = game.bullet;
		assertNotNull(shot);
		assertEquals(game.guy.x, shot.x, E);
		assertEquals(game.guy.y, shot.y, E);
		assertEquals(game.guy.angle, shot.angle, E);

		// held down while it flies: the same bullet moves on
		frame(game, 480, 250, true);
		assertSame(shot, game.bullet);
		// The second frame moves the bullet one SPEED east of where it was fired.
		assertEquals(game.guy.x + shot.SPEED, shot.x, E);

		float last = shot.x;
		while (game.bullet != null) {
			last = game.bullet.x;
			frame(game, 480, 250, false);
		}
		// The last position seen is inside the rim, and one more step would pass it.
		assertTrue(last <= game.MIDX + game.GAMESIZE/2 && last + shot.SPEED > game.MIDX + game.GAMESIZE/2);
	}

	@Test
	public void fourHitsShrinkAndRemoveAMushroom() {
		discapede game = emptyField();
		standEast(game);
		discapede.Shroom s = game.new Shroom(400, 250);
		game.shrooms.add(s);

		String sizes = "";
		// The 200-frame cap ends the loop even if the mushroom is never destroyed.
		for (int f = 0; f < 200 && game.shrooms.contains(s); f++) {
			int before = s.sz;
			frame(game, 480, 250, true);
			if (s.sz != before) {
				assertNull(game.bullet);
				// Recording the size on each change, with a null bullet each time, shows that
				// every hit uses up the shot.
				sizes += s.sz;
			}
		}
		assertEquals("3210", sizes);
		assertFalse(game.shrooms.contains(s));
	}

	@Test
	public void hitSegmentLeavesAMushroomAndTheNextBecomesHead() {
		discapede game = emptyField();
		standEast(game);
		// three still segments across the line of fire, the middle one on it
		discapede.Centipede front = game.new Centipede(400, 237.5f, PApplet.HALF_PI, 2);
		discapede.Centipede middle = front.nextBit;
		discapede.Centipede back = middle.nextBit;

		for (int f = 0; f < 20 && game.centipedes.contains(middle); f++) {
			frame(game, 480, 250, true);
		}
		assertFalse(game.centipedes.contains(middle));
		assertNull(game.bullet);
		assertTrue(game.centipedes.contains(front));
		assertFalse(front.isHead);
		assertTrue(back.isHead);
		assertEquals(1, game.shrooms.size());
		discapede.Shroom s = (discapede.Shroom) game.shrooms.iterator().next();
		assertEquals(400, s.x, E);
		assertEquals(250, s.y, E);
	}

	@Test
	public void newHeadTurnsRoundButADeadOneStaysDead() {
		discapede game = emptyField();
		discapede.Centipede front = game.new Centipede(100, 250, 0, 2);
		discapede.Centipede middle = front.nextBit;
		discapede.Centipede back = middle.nextBit;

		game.bullet = game.new Bullet(game.guy);
		game.bullet.x = middle.x;
		game.bullet.y = middle.y;
		// checkhit is called directly, with the bullet placed on the segment, so no frame is
		// needed.
		assertTrue(middle.checkhit());
		assertTrue(back.isHead);
		// The new head reverses the old heading, turning 0 into PI.
		assertEquals(PApplet.PI, back.angle, E);

		game.bullet = game.new Bullet(game.guy);
		game.bullet.x = front.x;
		game.bullet.y = front.y;
		assertTrue(front.checkhit());
		assertFalse(middle.isHead);
	}

	@Test
	public void headsCrawlBounceOffMushroomsAndBodiesFollow() {
		discapede game = emptyField();
		discapede.Centipede head = eastHead(game, 150, 2);

		frame(game, 250, 300, false);
		// One frame moves the head 1 east, and each body segment trails at PEDESIZE spacing.
		assertEquals(151, head.x, E);
		assertEquals(151 - head.PEDESIZE, head.nextBit.x, E);
		assertEquals(151 - 2*head.PEDESIZE, head.nextBit.nextBit.x, E);

		discapede.Shroom s = game.new Shroom(167, 250);
		game.shrooms.add(s);
		frame(game, 250, 300, false);
		// The head is pushed out of the mushroom to its radius plus half a segment, then turned
		// towards the guy at (250,300).
		assertEquals(s.sz*5 + head.PEDESIZE/2, PApplet.dist(head.x, head.y, s.x, s.y), E);
		assertEquals(PApplet.atan2(300 - head.y, 250 - head.x), head.angle, E);
		assertEquals(head.PEDESIZE, PApplet.dist(head.x, head.y, head.nextBit.x, head.nextBit.y), E);
	}

	@Test
	public void headLeavingTheFieldIsPutBackOnTheRim() {
		discapede game = emptyField();
		discapede.Centipede head = eastHead(game, 499.5f, 0);

		frame(game, 250, 300, false);
		// A step past x=500 is pulled back onto the rim, and the head turns towards the guy.
		assertEquals(500, head.x, E);
		assertEquals(250, head.y, E);
		assertEquals(PApplet.atan2(300 - 250, 250 - 500), head.angle, E);
	}

	@Test
	public void lastSegmentGoneBringsAWaveOfOneMore() {
		discapede game = emptyField();
		standEast(game);
		game.centipedes.clear();
		game.new Centipede(400, 250, 0, 0);

		for (int f = 0; f < 20 && game.ccount == 1; f++) {
			frame(game, 480, 250, true);
			if (game.ccount == 1) { assertEquals(1, game.centipedes.size()); }
		}
		assertEquals(2, game.ccount);
		// Two new centipedes of 11 segments each make 22.
		assertEquals(22, game.centipedes.size());
		assertEquals(2, heads(game));

		game.centipedes.clear();
		// Emptying the list triggers the next wave on the following frame: three centipedes, or 33
		// segments.
		frame(game, 480, 250, false);
		assertEquals(33, game.centipedes.size());
		assertEquals(3, heads(game));
	}
}
