// Stands in for the browser: hands Spline its "spline" parameter and a 400x300 size, prints its status, and shows it in a window.
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Proxy;

public class SplineWindow {
    @SuppressWarnings("removal")
    public static void main(String[] args) {
        // With no argument the "spline" parameter is null, and Spline receives that null
        // unchanged.
        String type = args.length > 0 ? args[0] : null;
        
        // one object is both the applet's stub and its context
        Object browser = Proxy.newProxyInstance(
            SplineWindow.class.getClassLoader(),
            new Class<?>[] { AppletStub.class, AppletContext.class },
            (proxy, method, a) -> {
                // The handler dispatches on the method name alone, and getAppletContext returns
                // the proxy itself, so context calls such as showStatus come back to this same
                // lambda.
                switch (method.getName()) {
                    case "getParameter": return "spline".equals(a[0]) ? type : null;
                    case "getAppletContext": return proxy;
                    // isActive returns a primitive boolean, so the handler must give it a real
                    // value; a null here would throw.
                    case "isActive": return true;
                    case "showStatus": System.out.println(a[0]); return null;
                    default: return null;
                }
            });
        
        Spline spline = new Spline();
        // The stub is set before init and start so that any getParameter call made from either
        // reaches the proxy.
        spline.setStub((AppletStub)browser);
        spline.setSize(400, 300);
        // The preferred size is what pack uses to fit the frame around the 400x300 applet.
        spline.setPreferredSize(new Dimension(400, 300));
        spline.init();
        spline.start();
        
        Frame frame = new Frame("Spline");
        frame.add(spline);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing runs the applet's stop and then destroy before exiting, in the order a
                // browser would on leaving the page.
                spline.stop();
                spline.destroy();
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
    }
}
