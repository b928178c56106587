import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;

public class discapede extends PApplet {

	
	float GAMESIZE = 500;
	float	MIDX = GAMESIZE/2;
	float	MIDY = GAMESIZE/2;
	
	Guy guy = new Guy();
	Bullet bullet = null;
	HashSet centipedes = new HashSet();
	HashSet shrooms = new HashSet();
	int ccount = 0;

	public void setup() {
		frameRate(60);
				
		addCentipedes();
		size((int) GAMESIZE, (int) GAMESIZE);
		noCursor();

		for (int shcount = 0; shcount < 40; shcount++) {
			float shx,shy;
			float shang = random(-PI,PI);
			float shdist = random(GAMESIZE/16, GAMESIZE*7/16);
			shx = MIDX + cos(shang)*shdist;
			shy = MIDY + sin(shang)*shdist;
	
			shrooms.add(new Shroom(shx,shy));
		}
	}
	
	public void addCentipedes() {
		// Does nothing while any segment is alive, so a new wave starts only once the set is
		// empty; each wave adds one more centipede than the last (1, 2, 3...).
		if (centipedes.size() != 0) { return; }
		ccount++;
		for (int cind = 0; cind < ccount; cind++) {
			addCentipede();
		}
	}
	
	public void draw() {
		background(128);
		noStroke();
		fill(0);
		ellipse(MIDX, MIDY, GAMESIZE, GAMESIZE);

		// move guy's shot
		if (bullet != null) {
			if (bullet.move() == true) { bullet = null; }
		}

		// draw our bullet
		if (bullet != null) { bullet.draw(); }
		
		// shoot if we want to
		if ((bullet == null) && (mousePressed == true)) {
			bullet = new Bullet(guy);
		}
		
		// move and draw centipedes
		Iterator iter = centipedes.iterator();
		while(iter.hasNext()) {
			Centipede c = (Centipede) iter.next();
			
			// move centipedes
			if (c.isHead) { c.headmove(); }
	
			// check to see if centipede has been hit
			if (c.checkhit() == true) { 
				iter.remove();
			} else {
				// draw centipedes
				c.draw();
			}
		}
		
		// draw mushrooms
		iter = shrooms.iterator();
		while(iter.hasNext()) {
			Shroom s = (Shroom) iter.next();
			
			// draw mushroom
			s.draw();
			
			// check to see if mushroom has been hit
			if (s.checkhit() == true) {
				iter.remove();
			}
		}

		// move and draw guy
		guy.move();
		guy.draw();
		// Called each frame so a new wave appears as soon as the last segment is removed.
		addCentipedes();
	}
		
	class Bullet {
		float x,y;
		float angle;
		float SPEED;
		float BULLETSIZE;
		
		// create bullets
		Bullet(Guy guy) {
			SPEED = GAMESIZE/40;
			BULLETSIZE = GAMESIZE/80;
			
			// set location and angle of bullet
			x = guy.x;
			y = guy.y;
			angle = guy.angle;
		}

  		// move the bullet
		public boolean move() {
			x += SPEED * cos(angle);
			y += SPEED * sin(angle);
			
			// True tells the caller the bullet has left the circle and should be discarded.
			if (dist(x,y,MIDX,MIDY) > GAMESIZE/2) {
				return true;
			} else {
				return false;
			}
		}
	
		public void draw() {
			fill(255);
			noStroke();
			ellipse(x,y,BULLETSIZE,BULLETSIZE);
		}
	}

	class Shroom {
		float x,y;	// location of shroom
		float angle;	// rotation of shroom
		int sz = 4;		// size of shroom;
		
		public boolean checkhit() {
			if (bullet == null) { return false; }
			// The mushroom's diameter is sz*5, so a fresh mushroom (sz 4) is 20 wide and dies
			// after four hits.
			if (dist(x,y,bullet.x,bullet.y) < ((sz*5 + bullet.BULLETSIZE)/2.0f)) {
				// take a hit
				bullet = null;
				sz--;
				if (sz <= 0) { return true; }
			}
			return false;
		}
		
		Shroom(float x, float y) {
			this.x = x;
			this.y = y;
			angle = -HALF_PI + atan2(this.y-MIDY, this.x-MIDX);
		}
		
		public void draw() {
			strokeWeight(2);
			fill(0,0,255);
			stroke(128);
			
			
			// cap on one half, stem on the other
			arc(x,y,sz*5,sz*5,angle,angle+PI);
			arc(x,y,sz*2.5f,sz*2.5f,angle+PI,angle+TWO_PI);
			
			line(x + cos(angle)*sz*2.5f, y + sin(angle)*sz*2.5f, x + cos(angle+PI)*sz*2.5f, y + sin(angle+PI)*sz*2.5f);
		}
	}

	class Guy {
		float x,y;	// current location
		float angle;
		float GUYSIZE;
		float MAXIN;
		float MAXOUT;
	
		Guy() {
			GUYSIZE = GAMESIZE/40f;
			MAXIN = GAMESIZE/25f;
			MAXOUT = GAMESIZE/6f;
		}
	
		public void move() {
			x = mouseX;
			y = mouseY;
			
			for (Iterator shiter = shrooms.iterator(); shiter.hasNext(); ) {
				Shroom s = (Shroom) shiter.next();
				float pushangle;
				if (dist(x, y, s.x, s.y) < ((s.sz*5 + GUYSIZE)/2.0f)) {
					pushangle = atan2(y-s.y, x - s.x);
					
					// The guy is pushed out along the line from the mushroom centre so he cannot
					// sit inside it.
					x = s.x + cos(pushangle) * (s.sz*5 + GUYSIZE/2);
					y = s.y + sin(pushangle) * (s.sz*5 + GUYSIZE/2);
				}
			}
	
			angle = atan2(y - MIDY, x - MIDX);
			
			// keep us close to the midpoint
			if (dist(x,y,MIDX,MIDY) > MAXOUT) {
				x = MIDX + cos(angle) * MAXOUT;
				y = MIDY + sin(angle) * MAXOUT;
			}
		}
	
		public void draw() {
			stroke(128);
			fill(180,180,250);
	
			strokeWeight(4);
			line(x,y,  x + 1 * GUYSIZE * cos(angle), y + 1*GUYSIZE*sin(angle));
			strokeWeight(2);
			ellipse(x, y, GUYSIZE, GUYSIZE);
		}	
	}

	public void addCentipede() {
		float cx,cy;
		
		float cang = random(-PI,PI);
		cx = MIDX + cos(cang)*(GAMESIZE/2);
		cy = MIDY + sin(cang)*(GAMESIZE/2);
	
		new Centipede(cx,cy);
	}
	
	public Centipede addBody(Centipede prev, int len) {
		// Recursion stops at zero, leaving the tail's nextBit null; each segment sits one PEDESIZE
		// further along prev.angle.
		if (len <= 0) { return null; }
		return new Centipede(prev.x + cos(prev.angle)*prev.PEDESIZE, 
				prev.y + sin(prev.angle)*prev.PEDESIZE, 
				prev.angle, len-1);
	}

	class Centipede {
		float x,y;
		float angle, angleStep;
		float PEDESIZE;
		float SPEED;
		float TURNSPEED;
		boolean isHead;
		boolean dead;
		Centipede nextBit;
		
		Centipede(float x, float y) {
			angleStep = random(-.05f,.05f);
			PEDESIZE = GAMESIZE/40f;
			SPEED = GAMESIZE/80f;
			dead=false;
			TURNSPEED = .05f;
			
			isHead = true;
			this.x = x;
			this.y = y;
			aimToGuy();
			// The angle is flipped before building the body so segments are laid out behind the
			// head, away from the guy; it is flipped back afterwards.
			angle -= PI;

			// make our body
			nextBit = addBody(this,10);

			// pick a random direction to start out in
			angle += PI;
			angle += random(-PI,PI);
				
			centipedes.add(this);
		}

		Centipede(float x, float y, float angle, int len) {
			angleStep = random(-.05f,.05f);
			PEDESIZE = GAMESIZE/40f;
			SPEED = GAMESIZE/80f;
			dead=false;
			TURNSPEED = .05f;
			
			isHead = false;
			this.x = x;
			this.y = y;
			this.angle = angle;

			// make our body
			nextBit = addBody(this,len);
			
			// Every segment registers itself in the set, so body pieces are hit-tested and removed
			// on their own, not only through their head.
			centipedes.add(this);
		}
		
		public boolean checkhit() {
			if (bullet == null) { return false; }
			if (dist(x,y,bullet.x,bullet.y) < PEDESIZE + bullet.BULLETSIZE) {
				// take a hit
				bullet = null;
				// Clearing bullet means one shot removes at most one segment or mushroom per frame;
				// later checks see no bullet.
				dead = true;
				
				// leave an extra mushroom
				shrooms.add(new Shroom(x,y));
				
				// tell next bit of body he's the head
				if (nextBit != null && nextBit.dead == false) {
					nextBit.isHead=true;
					
					// turn the new head around
					nextBit.angle += PI;
				}
				
				return true;
			}
			return false;
		}
		
		public void aimToGuy() {
			angle = atan2(guy.y - y, guy.x - x);
		}
		
		public void draw() {
			stroke(128);
			fill(50,220,50);
			strokeWeight(2);
			ellipse(x,y,PEDESIZE,PEDESIZE);
		
			if (isHead) {
				fill(200,0,0);
				stroke(200,0,0);
				ellipse(x + .5f * (PEDESIZE) * cos(angle + QUARTER_PI),
						y + .5f * (PEDESIZE) * sin(angle + QUARTER_PI), PEDESIZE/4, PEDESIZE/4);
				ellipse(x + .5f * (PEDESIZE) * cos(angle - QUARTER_PI),
						y + .5f * (PEDESIZE) * sin(angle - QUARTER_PI), PEDESIZE/4, PEDESIZE/4);
			}
		
			// draw next piece of body
			if (nextBit != null && nextBit.dead == false) { nextBit.draw(); }
		}
		
		public void headmove() {
			x += cos(angle);
			y += sin(angle);

			// bounce off mushrooms
			for (Iterator shiter = shrooms.iterator(); shiter.hasNext(); ) {
				Shroom s = (Shroom) shiter.next();
				if (dist(x, y, s.x, s.y) < ((s.sz*5 + PEDESIZE)/2.0f)) {
					float pushangle;
					
					angle += PI; // turn around
					
					// Up to 30 degrees of random jitter stops a head from bouncing back and forth
					// on the same path.
					pushangle = atan2(y-s.y, x - s.x) + random(-PI/6,PI/6);
					
					x = s.x + cos(pushangle) * (s.sz*5 + PEDESIZE/2);
					y = s.y + sin(pushangle) * (s.sz*5 + PEDESIZE/2);

					aimToGuy();
				}
			}			

			// redirect if we're outside of the main circle
			if (dist(x,y,MIDX,MIDY) > GAMESIZE/2) {
				float ang = atan2(y - MIDY, x - MIDX);
				x = MIDX + cos(ang) * GAMESIZE/2;
				y = MIDY + sin(ang) * GAMESIZE/2;
				aimToGuy();
			}
			
			// move body, too
			if (nextBit != null && nextBit.dead == false) { nextBit.bodymove(this); }
		}
		
		public void bodymove(Centipede prev) {
			// The segment keeps its direction from the piece ahead and is pinned exactly PEDESIZE
			// behind it, giving a rope-like follow.
			angle = atan2(y - prev.y, x - prev.x);
			x = prev.x + cos(angle)*PEDESIZE;
			y = prev.y + sin(angle)*PEDESIZE;
			
			if (nextBit != null && nextBit.dead == false) { nextBit.bodymove(this); }
		}
	}

	public static void main(String args[]) {
		PApplet.main(new String[] {"--bgcolor=#F0F0F0", "discapede" });
	}
}
