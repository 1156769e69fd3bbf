/* Stand-in for the DateUtils library's module: the services hold it only as a field type. */
package b4a.example;

public class dateutils {
}
