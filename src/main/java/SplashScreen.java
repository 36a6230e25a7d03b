import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A class for showing a splash screen with an image in the middle.
 */
public class SplashScreen extends Canvas implements Runnable
{
	private Display display;
	private Displayable next;
	private Image image;
	private int dismissTime = -1;
	
	private AlphaBlaster alphaBlaster;
	private int bgColor;

	/**
	 * Create the SplashScreen.
	 * @param display My display
	 * @param next   Next displayable shown when this one is dismissed
	 * @param image    The image shown in the middle
	 * @param data		Unused
	 * @param dismissTime The optional dismiss time in milliseconds.
	 * 	Set to -1 if the screen is not to be dismissed automatically.
	 */
	public SplashScreen(Display display,Displayable next,Image image,String[] data,int dismissTime,int bgColor,AlphaBlaster ab)
    {
		this.display = display;
		this.next = next;
		this.image = image;
		this.dismissTime = dismissTime;
        alphaBlaster = ab;
        this.bgColor = bgColor;
    }

	/*
	 * paint ourself.
	 */
	protected void paint(Graphics g) 
	{
        g.setColor(bgColor);
        g.fillRect(0,0,getWidth(),getHeight());
		
        g.drawImage(image,getWidth()/2,getHeight()/2,Graphics.HCENTER|Graphics.VCENTER);
	}
	
	protected void showNotify()
	{
		// Only a positive dismissTime starts the timer thread; a key or pointer press can still
		// dismiss otherwise.
		if (dismissTime > 0)
			new Thread(this).start();
	}
	/**
	* is called when we're done with the splash screen
	*/
	private void dismiss()
	{
		// Setting dismissTime to -1 first, under the lock, makes a second call, from a key press or
		// the timer, return at once.
		synchronized(this)
		{
			if(dismissTime == -1)
				return;// gone already
			dismissTime = -1;
		}
		// wait until the game has finished initializing
		while(!alphaBlaster.initialized)
		{
			try
			{
				Thread.currentThread().sleep(250);
			}
			catch(Throwable t)
			{
			}
		}
		
		display.setCurrent(next);
		
        alphaBlaster.splashScreenShown();
	}

	/**
	* Callback from the display to handle keypressed
	*/
	protected void keyPressed(int key)
    {
		dismiss();
	}

	/**
	 * Pops up next screen on pointer pressed
	 * Callback from the display to handle pointerPressed.
	 */
	protected void pointerPressed(int x,int y) 
	{
		dismiss();
    }

	/**
	 * Sit and wait until it is time for the splash screen to leave.
	 */
	public void run() 
	{
		
		if (dismissTime > 0) 
		{
			try 
			{
				Thread.currentThread().sleep(dismissTime);
			} 
			catch (Throwable t) 
			{
			}
			// Rechecked after sleeping because a key or pointer press may already have dismissed
			// the screen.
			if (dismissTime > 0)
				dismiss();
		}
	}
}
