package bytes.origin;

import java.nio.charset.Charset;
import java.nio.file.OpenOption;

public abstract class ConfiguredOrigin extends OriginHolder {
    // Reads the default open options so their holder class is initialised
    static {
        OpenOption[] options = P6.a_2.a;
    }
    
    {
        Charset.defaultCharset();
        Charset.defaultCharset();
        // Runs for every instance after the superclass constructors but before any subclass
        // constructor body.
        new OriginObserver(this);
    }
}
