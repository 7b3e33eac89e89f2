/*
 * Contract for parameter editors: bind configures from a spec, and getData and getDescription read
 * the choice back.
 */
package com.elralio.smarthome.ui.automation.view.action;

import java.util.HashMap;

public interface ActionWidget {

  void bind(String identifier ,String dataType, String currentVal);

  HashMap<String, Object> getData();

  String getDescription();

}
