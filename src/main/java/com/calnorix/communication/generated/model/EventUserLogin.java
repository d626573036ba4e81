/*
 * Event subtype without fields; it passes its name to Event and prints an empty class block.
 */
package com.calnorix.communication.generated.model;

public class EventUserLogin extends Event {
  

  
  public EventUserLogin() {
	super("EventUserLogin");
  }
  

  
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EventUserLogin {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
