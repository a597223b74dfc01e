/*
 * Holds one about-topic string with a plain getter and setter.
 */
package com.synoto.icouch.bean;

public class About {

	private String aboutTopic;

	
	public String getAboutTopic() {
		return aboutTopic;
	}

	public void setAboutTopic(String aboutTopic) {
		this.aboutTopic = aboutTopic;
	}
}
