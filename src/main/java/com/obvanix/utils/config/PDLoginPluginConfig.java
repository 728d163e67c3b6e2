package com.obvanix.utils.config;

import java.io.Serializable;

/** The login plug-in's config, handed in by the platform under "pdloginpluginconfig". */
public class PDLoginPluginConfig implements Serializable {
    private static final long serialVersionUID = 1L;
}
