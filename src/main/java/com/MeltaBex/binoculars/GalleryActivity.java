package com.MeltaBex.binoculars;

/** Sets up the Gallery activity */
public class GalleryActivity extends com.speryans.gallery.GalleryActivity {}
