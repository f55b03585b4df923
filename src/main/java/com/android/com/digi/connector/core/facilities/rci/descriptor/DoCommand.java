/*
 * Models a do_command node built by the descriptor parser: its target comes from the tag's target
 * attribute, nested descriptors are added under it, and toString rebuilds the tag with those
 * children in insertion order.
 */
package com.android.com.digi.connector.core.facilities.rci.descriptor;

/**
 * DoCommand representation associated with a query descriptor response.
 */
class DoCommand extends AbstractXMLElement {

	private String target;
	
	public DoCommand(QueryDescriptor rds) {
		super(rds);
	}
	
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String doCommandString = "<" + "do_command";
		// Without a target the tag closes bare, giving "<do_command>".
		if (target != null)
			doCommandString += " " + "target" + "='" + target + "'>";
		else
			doCommandString += ">";
		if (descriptors != null && descriptors.size() > 0) {
			for (int i=0; i < descriptors.size(); i++) {
				doCommandString += descriptors.elementAt(i).toString();
			}
		}
		doCommandString += "</" + "do_command" + ">";
		return doCommandString;
	}

}
