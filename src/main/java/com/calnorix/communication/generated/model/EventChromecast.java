/*
 * Event subtype with no fields of its own; it only passes its name to Event and prints an empty
 * class block.
 */
package com.calnorix.communication.generated.model;

public class EventChromecast extends Event {
  

  
  public EventChromecast() {
	super("EventChromecast");
  }
  
  
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EventChromecast {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
