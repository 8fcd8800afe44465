/* The library that the symbol-table example and its test build with gcc -g -gdwarf-4 -shared -fPIC. */

/* ElfParser.getBuglyVersion reads this section. */
__attribute__((section(".bugly_version"), used)) static const char version[] = "1.0";

/* Named like hex numbers, and short enough that gcc writes the names inline (DW_FORM_string). */
int a(int x)
{
    return x + 1;
}

int add(int x, int y)
{
    return x + y;
}

static int square(int x)
{
    return x * x;
}

int sum_squares(int n)
{
    int s = 0;
    for (int i = 1; i <= n; i++)
        s += square(i);
    return s;
}

/* 8 KB of no-ops make this function longer than its start address is high. */
void pad(void)
{
    __asm__("nop\n.skip 8192, 0x90");
}
