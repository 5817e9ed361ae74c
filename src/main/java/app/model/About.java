package app.model;

import java.io.Serializable;

/**
 * Reply of the about request. No screen reads its content (AboutActivity builds its links from the
 * city code), so it carries no fields.
 */
public class About implements Serializable {
}
