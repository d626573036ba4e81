/*
 * Event carrying which interface panel was involved; Gson serializes panel under the name panel.
 */
package com.calnorix.communication.generated.model;

import com.google.gson.annotations.SerializedName;

public class EventInterface extends Event {
  

  @SerializedName("panel")
  private PanelEnum panel = null;
  
  /**
   * Private so outside code must supply a panel through the public constructor, which chains here
   * to set the event name first.
   */
  private EventInterface() {
	super("EventInterface");
  }
  
  public EventInterface(PanelEnum panel) {
	this();
    this.panel = panel;
  }

  

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EventInterface {\n");
    
    sb.append("  panel: ").append(panel).append("\n");
    sb.append("}\n");
    return sb.toString();
  }

  public enum PanelEnum {
    MENU("menu"),
    BOTTOM("bottom"),
    BROWSER("browser"),
    FEEDBACK("feedback");

    private final String key;

    private PanelEnum(String key) {
        this.key = key;
    }

    /**
     * Returns the constant whose key equals the argument, or null when none matches;
     * fromKey("menu") gives MENU and fromKey("Menu") gives null.
     */
    public static PanelEnum fromKey(String key) {
        for (PanelEnum pe : PanelEnum.values()) {
            if (pe.getKey().equals(key)) {
                return pe;
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }
  }
}
