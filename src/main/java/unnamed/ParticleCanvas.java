/*
 * Holds three randomly placed scenery objects for a skier game and draws them with horizontal
 * parallax, shifting by cameraX / 6. spawnParticles fills each row from the base fields, and
 * column 6 picks the sprite: 0 draws gorkaImage, 1 gorkaBigImage, 2 skierImage, and 3 or 4
 * tree1Image. Columns 2 and 3 give the parallax position, while columns 0 and 1 place a tree2Image
 * that drawBackParticles draws without parallax. paint draws nothing; both draw methods are called
 * with a Graphics from elsewhere.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ParticleCanvas extends Canvas
{

	public ParticleCanvas(GameState skierGame, int musicTrack)
	{
		rightX = 0;
		bottomY = 0;
		leftX = 0;
		topY = 0;
		centerX = 0;
		startY = -190;
		imageWidth = 0;
		shadowWidth = 0;
		imageHeight = 0;
		shadowHeight = 0;
		particles = new int[3][7];
		game = skierGame;
		// The type 2 and type 3+ sprites are both placed and culled using tree1Image's size, and
		// the back trees use tree2Image's size.
		imageHeight = skierGame.tree1Image.getHeight();
		shadowHeight = skierGame.tree2Image.getHeight();
		shadowWidth =skierGame.tree2Image.getWidth();
		imageWidth = skierGame.tree1Image.getWidth();
	}


	public final void paint(Graphics g)
	{
	}

	public final void spawnParticles()
	{
		for(int i = 0; i < particles.length; i++)
		{
			particles[i][0] = leftX + randomRange(20, 30);
			particles[i][1] = topY - randomRange(10, 20);
			particles[i][2] = rightX - randomRange(40, 100);
			particles[i][3] = bottomY + randomRange(60, 70);
			particles[i][4] = centerX + randomRange(0, 100);
			particles[i][5] = startY - randomRange(0, 50);
			// randomRange(0, 5) returns 0 to 4, so every one of the five sprite types can appear.
			particles[i][6] = randomRange(0, 5);
		}

	}


	private int randomRange(int min, int max)
	{
		// nextDouble is below 1, so the result runs from min up to max - 1 once truncated; for
		// example (20, 30) gives 20 to 29.
		return (int)(min + game.random.nextDouble() * (max - min));
	}


	public final void drawParticles(Graphics g)
	{
		// Rows are drawn from last to first, so row 0 ends up on top.
		for(int i = particles.length - 1; i >= 0; i--)
		{
			if(particles[i][6] == 0)
			{
				// With cameraX 60 the shift is 10, so a row at x 100 is drawn at 90; it is drawn
				// only while that shifted x plus the sprite width exceeds cameraX and the shifted
				// x stays below screenWidth + cameraX.
				if(particles[i][2] - game.cameraX / 6 + game.gorkaWidth > game.cameraX
						&& particles[i][2] - game.cameraX / 6 < game.screenWidth + game.cameraX)
				{
					g.drawImage(game.gorkaImage, particles[i][2] - game.cameraX / 6,  (particles[i][3] - game.gorkaOffsetY) + 10 - game.scrollY / 6, 0);
				}
			} else
			if(particles[i][6] == 1
					&& particles[i][2] - game.cameraX / 6 + game.gorkaBigWidth > game.cameraX
					&& particles[i][2] - game.cameraX / 6 < game.screenWidth + game.cameraX)
			{
				g.drawImage(game.gorkaBigImage, particles[i][2] - game.cameraX / 6, (particles[i][3] - game.gorkaBigOffsetY + 20 - game.scrollY /  6), 0);
			}
			if(particles[i][2] - game.cameraX / 6 + imageWidth > game.cameraX
					&& particles[i][2] - game.cameraX / 6 < game.screenWidth + game.cameraX)
			{
				if(particles[i][6] == 2)
				{
					// The sprite's bottom sits 10 px below row y, and the vertical scroll moves at
					// a sixth of scrollY.
					g.drawImage(game.skierImage, particles[i][2] - game.cameraX / 6, ((particles[i][3] - imageHeight) + 10) - game.scrollY / 6, 0);
				} else
				if(particles[i][6] >= 3)
				{
					g.drawImage(game.tree1Image, particles[i][2] - game.cameraX / 6, ((particles[i][3] - imageHeight) + 10) - game.scrollY / 6, 0);
				}
			}
		}

	}

	public final void drawBackParticles(Graphics g, int segmentIndex)
	{
		for(int i = particles.length - 1; i >= 0; i--)
		{
			// The hills are drawn exactly as in drawParticles, so callers use one method or the
			// other in a frame, not both.
			if(particles[i][6] == 0)
			{
				if(particles[i][2] - game.cameraX / 6 + game.gorkaWidth > game.cameraX
						&& particles[i][2] - game.cameraX / 6 < game.screenWidth + game.cameraX)
				{
					g.drawImage(game.gorkaImage, particles[i][2] - game.cameraX / 6, (particles[i][3] - game.gorkaOffsetY) + 10 - game.scrollY / 6, 0);
				}
			} else
			if(particles[i][6] == 1
					&& particles[i][2] - game.cameraX / 6 + game.gorkaBigWidth > game.cameraX
					&& particles[i][2] - game.cameraX / 6 < game.screenWidth + game.cameraX)
			{
				g.drawImage(game.gorkaBigImage, particles[i][2] - game.cameraX / 6, (particles[i][3] - game.gorkaBigOffsetY + 20 - game.scrollY / 6), 0);
			}
			// Back trees use raw coordinates with no parallax, and appear only once segmentIndex
			// passes backLayerStart.
			if(segmentIndex > game.backLayerStart && particles[i][0] + shadowWidth > game.cameraX
					&& particles[i][0] < game.screenWidth + game.cameraX)
			{
				// The tree's bottom edge sits at particles[i][1], since its height is subtracted.
				g.drawImage(game.tree2Image, particles[i][0], particles[i][1] - shadowHeight, 0);
			}
		}

	}

	public int particles[][];
	public int rightX;
	public int bottomY;
	public int leftX;
	public int topY;
	public int centerX;
	public int startY;
	public int imageWidth;
	public int shadowWidth;
	public int imageHeight;
	public int shadowHeight;

	public GameState game;



}
