/*
 * Declares an empty subclass of Bridge that adds no members or behavior.
 */
package am;

import qk.Bridge;

public class BridgeBase extends Bridge { }
