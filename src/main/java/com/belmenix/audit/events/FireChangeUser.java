package com.belmenix.audit.events;

//Just an Event
public class FireChangeUser {

}
