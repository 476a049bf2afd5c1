/*
 * Injects a press-and-hold of the power and volume down keys. Both keys go down, the process
 * sleeps 1.5 seconds, then volume down and power come up in reverse order. sendKeySync rebuilds
 * each KeyEvent with times filled in, the system flag added and a keyboard source, then injects it
 * through InputManager, reached by reflection. Every failure is swallowed, so the process ends
 * normally whether or not the keys were delivered.
 */
package evdedor.android.fasttoggles.execs;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;

import java.lang.reflect.Method;

/**
 * Holds the power and volume down keys together for a moment.
 */
public class mode_58
{
    /**
     * Passed as the mode argument of injectInputEvent for every injected key.
     */
    public final static int INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH = 0x0002;


    public static void main(String[] args)
    {
        try
        {
            // KeyEvent(action, code) leaves the down and event times at zero, so sendKeySync fills
            // them in.
            KeyEvent hide_ev=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER);

            sendKeySync(hide_ev);

            hide_ev=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);

            sendKeySync(hide_ev);

            // This pause is how long both keys stay held before the releases.
            Thread.sleep(1500);

            hide_ev=new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);

            sendKeySync(hide_ev);

            hide_ev=new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER);

            sendKeySync(hide_ev);
        }
        catch(Exception e) {}
    }


    public static void sendKeySync(KeyEvent event)
    {
        long downTime   = event.getDownTime();
        long eventTime  = event.getEventTime();
        int  action     = event.getAction();
        int  code       = event.getKeyCode();
        int  repeat     = event.getRepeatCount();
        int  metaState  = event.getMetaState();
        int  device     = event.getDeviceId();
        int  scancode   = event.getScanCode();
        int  source     = event.getSource();
        int  flags      = event.getFlags();

        // Events built from only an action and a code carry SOURCE_UNKNOWN, so they are sent as
        // keyboard input instead.
        if (source == InputDevice.SOURCE_UNKNOWN)
        {
            source = InputDevice.SOURCE_KEYBOARD;
        }

        try
        {
            // A zero event time becomes the current uptime and a zero down time copies it, so each
            // of the four events gets its own time from the moment it is sent.
            if (eventTime == 0) { eventTime = SystemClock.uptimeMillis(); }
            if (downTime  == 0) { downTime  = eventTime; }

            // FLAG_FROM_SYSTEM is ORed in, so any flags already on the event are kept.
            KeyEvent newEvent = new KeyEvent(downTime, eventTime, action, code, repeat, metaState, device, scancode, flags|KeyEvent.FLAG_FROM_SYSTEM,source);

            Class<?> Input_class = Class.forName("android.hardware.input.InputManager");
            Method Input_getinst = Input_class.getMethod("getInstance");
            
            Input_getinst.setAccessible(true);
            
            InputManager inputManagers = (InputManager) Input_getinst.invoke(Input_class);
            Method Input_inject = inputManagers.getClass().getMethod("injectInputEvent", InputEvent.class, int.class);

            Input_inject.setAccessible(true);
            
            Input_inject.invoke(inputManagers, newEvent, INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH);

        }
        catch(Exception e) {}
    }
}
