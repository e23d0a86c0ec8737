// Stand-in for React Native's ComponentFactory (Fabric, off in this app): the type only.
package com.facebook.react.fabric;

public class ComponentFactory {
}
