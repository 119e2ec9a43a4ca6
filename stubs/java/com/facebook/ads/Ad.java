// Stand-in for the Audience Network ads SDK: any ad passed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
