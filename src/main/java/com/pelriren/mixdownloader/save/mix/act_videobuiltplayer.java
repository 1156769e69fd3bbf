/* A module of this app that the services hold only as a field type. */
package com.pelriren.mixdownloader.save.mix;

public class act_videobuiltplayer {
}
