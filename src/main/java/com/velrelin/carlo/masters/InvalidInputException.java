/*
 * Checked exception that only carries a message string to its handler.
 */
package com.velrelin.carlo.masters;

public class InvalidInputException extends Exception
{
    public InvalidInputException(String message)
    {
        super(message);
    }
}
