/*
 * Event subtype without fields of its own; it passes its name to Event and prints an empty class
 * block.
 */
package com.calnorix.communication.generated.model;

public class EventUserRegister extends Event {
  

  
  public EventUserRegister() {
	super("EventUserRegister");
  }
  

  
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class EventUserRegister {\n");
    
    sb.append("}\n");
    return sb.toString();
  }
}
