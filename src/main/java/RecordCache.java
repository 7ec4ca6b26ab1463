/**
 * Interface constants: two shared ten-slot arrays, for names and scores.
 */
public interface RecordCache
{
    String names[] = new String[10];
    int scores[] = new int[10];
}
