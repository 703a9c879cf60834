package models.dynamicprocess.main;

import graphs.network.DefaultNode;

/**
 * A labelled node of the networks that the agents form.
 */
public class CloneNode extends DefaultNode {
}
