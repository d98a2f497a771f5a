/*
 * libSiCommand stand-in: the SATA RAID controller and its driver.
 *
 * The program reaches its controller only through the natives of
 * norvatec.cp.FirmwareHandler. This library answers them as one simulated
 * controller would: a device stand-in, not a rebuild of the real driver. Its
 * disks and controller facts come from the hardware description file
 * (stubs/hardware.txt, or the file named by the Java system property
 * sicommand.hardware; the format is described at the top of that file). It
 * keeps the state that the program's operations change (arrays, spares,
 * members, rebuild rate, spare enable, write cache, transfer mode, drive
 * enable, GPIO LEDs, enclosure slot status), answers every query from that
 * state, and queues the driver events those operations cause.
 *
 * Control codes are not repeated here: they are read once from the
 * FirmwareHandler constants, which come from macro.properties.
 *
 * Policies where the Java leaves the choice to the driver:
 *  - Geometry: 4 channels x 1 target, so DeviceIndex = PathId = slot = the
 *    location byte of events and LEDs (EventCollector uses one byte for all).
 *  - Arrays: at most 2, reported compacted from position 0 (the Java stops
 *    reading at the first empty record). Deleting position 0 moves position 1
 *    down, as the program renumbers its sets after a delete. An array index
 *    past the end is taken as the last array (with 2 arrays at most that is
 *    exactly the survivor), and a delete is matched by its location byte
 *    (arrayLoc, a number 0-3 fixed at creation) when index and location
 *    disagree.
 *  - Members are kept sorted by member index; member index = position in the
 *    create request (RAID 10: mirror * 2 + stripe). An added member takes the
 *    lowest free member index. A removal that would leave a stripe position
 *    without an up-to-date copy, or any removal from RAID 0, is refused.
 *  - Member states: 1 functional, 5 rebuilding. Array states: 1 functional,
 *    2 degraded (mirror missing a member or rebuilding), 4 failed (RAID 0
 *    missing a member; never used for RAID 10, see RioArrayMemberClass).
 *  - Rebuild: a RAID 1 created with duplication (controlParam 3) rebuilds
 *    member 1, an added member rebuilds. REBUILD status 1 is queued at the start,
 *    the member's percent rises with time and reaches completion after
 *    REBUILD_SECONDS (the rate is stored and reported, it does not change the
 *    speed); then status 5 is queued. Progress is computed on each call, no
 *    thread runs.
 *  - Capacity: each member gives its size less RESERVED_SECTORS of metadata,
 *    rounded down to 1 MB, taken from the smallest member; RAID 0 = n x that,
 *    RAID 1 = 1 x, RAID 10 = 2 x. So a new disk as big as the old members is
 *    strictly bigger than the array needs (EventCollector).
 *  - Hot-plug: the file is re-read when its modification time changes and the
 *    change is at least SETTLE_MS old (not a half-written file). A disk
 *    gone from a slot leaves its array (MEMBER_REMOVED; an array left without
 *    members is deleted, ARRAY_DELETED) and the spare list, then DELETED_DEVICE
 *    is queued; an empty slot reports ChannelSpeed 0. A disk in a slot that was
 *    empty (or has a new serial: DELETED then NEW) queues NEW_DEVICE. A
 *    controller line appearing makes the controller count 1 with no events (the
 *    program rebuilds its tree on a count change); a controller line gone resets
 *    everything and the count is 0.
 *  - SMART status: the request carries only an index (device and array calls
 *    are alike); the answer is "OK" for a disk in that slot with
 *    SMART on, else "OK" when an array has that index, else failure.
 *  - Transfer mode after reboot: the request names no slot, only model?firmware;
 *    the mode is stored for every present disk of that name and is not shown
 *    before a reboot (nothing reads it back); the library prints one line naming
 *    it.
 *  - Write cache: CacheFlags sets identify word 85 bit 5; the read-cache byte
 *    (always the same byte, Messenger) is ignored.
 *  - Device activity: a channel is active while its disk takes part in a
 *    rebuild.
 *  - Enclosure (SEP): at port 0, path 0, target 15, lun 0 while the controller
 *    is present: 1 fan, 1 power supply, 4 slots, 1 temperature sensor. Its
 *    status page reports per slot the status byte last written by the program;
 *    each change of the slot status written is printed as one line.
 *    These two lines go through the program's System.out, where a test reads
 *    them.
 *  - Every call takes one mutex. Success is 1, failure 0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <time.h>
#include <sys/stat.h>
#include <sys/utsname.h>

#define NCHAN 4
#define NTGT 1
#define NSLOTS (NCHAN * NTGT)
#define MAX_SETS 2
#define MAX_EVENTS 64
#define EVENTS_PER_CALL 20
#define REBUILD_SECONDS 10.0
#define RESERVED_SECTORS 2048
#define SETTLE_MS 300
#define DEFAULT_HW_FILE "stubs/hardware.txt"
#define SEP_PORT 0
#define SEP_PATH 0
#define SEP_TARGET 15
#define SEP_LUN 0
#define SEP_TEMP_F 72

enum { MS_OK = 1, MS_REBUILDING = 5 };
enum { AS_OK = 1, AS_DEGRADED = 2, AS_FAILED = 4 };

typedef struct {
    int present;
    char model[41], serial[21], firmware[9];
    unsigned long long sectors;
    int udma;                      /* highest supported and current UDMA mode */
    int smart, wcache, lookahead;  /* -1 not supported, 0 off, 1 on */
    int enabled;                   /* GetDriveState / SetDriveState */
    int spare;
    int mode_after_reboot;         /* -1 default */
} Disk;

typedef struct {
    int present;
    unsigned chip;
    int rev, drvtype, irq, bus, dev, gen;
    int drv_major, drv_minor, rio_major, rio_minor;
    char fileinfo[100];            /* "version?date" */
} Controller;

typedef struct { int memidx, slot, state; double since; } Member;

typedef struct {
    int type;                      /* 1 RAID 0, 2 RAID 1, 3 RAID 10 */
    int loc;                       /* arrayLoc, 0-3, fixed at creation */
    int width;                     /* member count of the complete set */
    int stripe;                    /* sectors, 0 for RAID 1 */
    int rate, spare_enable, nmem;
    unsigned long long member_sectors;
    Member m[4];
} Set;

typedef struct { int32_t d1; uint16_t d2, d3; uint8_t d4[8]; } Guid;

/* The GUIDs of EventCollector.java, written with the same numbers. */
static const Guid G_MEMBER_ADDED   = {-663902312, 15740, 17671, {133,155,150,180,241,19,123,121}};
static const Guid G_MEMBER_REMOVED = {953760035, 64023, 16766, {155,238,220,108,207,74,64,68}};
static const Guid G_REBUILD        = {1616926559, 18450, 18286, {174,85,213,95,66,54,166,220}};
static const Guid G_HOT_SPARE      = {-1275591087, 56592, 20058, {156,205,50,137,128,67,94,15}};
static const Guid G_NEW_DEVICE     = {958744043, 49416, 18117, {164,95,171,187,236,220,167,98}};
static const Guid G_DELETED_DEVICE = {-1864066456, 21192, 18345, {181,11,77,44,111,169,75,75}};
static const Guid G_ARRAY_CREATED  = {1264943369, 37224, 17296, {131,140,159,134,232,98,81,227}};
static const Guid G_ARRAY_DELETED  = {-2035226886, 58911, 16603, {174,66,33,130,35,69,29,43}};

enum Op {
    OP_NUM_CNTRLS, OP_VERSION, OP_CTRL_INFO, OP_FILEINFO, OP_DEVICE_INFO,
    OP_EVENT_DATA, OP_CACHE, OP_RIO_VERSION, OP_CREATE_ARRAY, OP_DELETE_ARRAY,
    OP_ADD_MEMBER, OP_REMOVE_MEMBER, OP_ARRAY_INFO, OP_SPARE_INFO, OP_ENABLE_SPARE,
    OP_REBUILD_RATE, OP_IDENTIFY, OP_CREATE_SPARE, OP_DELETE_SPARE, OP_SMART,
    OP_SET_MODE, OP_CHANNEL_INFO, OP_GPIO_CONTROL, OP_GPIO_RW, OP_ACTIVITY, NOPS
};
static const char *const opkey[NOPS] = {
    "IOCTL_CMD_MINIPORT_GET_NUM_OF_CNTRLS", "IOCTL_CMD_MINIPORT_GET_VERSION",
    "IOCTL_CMD_MINIPORT_GET_CONTROLLER_INFO", "IOCTL_CMD_MINIPORT_GET_CONTROLLER_FILEINFO",
    "IOCTL_CMD_MINIPORT_GET_DEVICE_INFO", "IOCTL_CMD_MINIPORT_GET_EVENT_DATA",
    "IOCTL_CMD_MINIPORT_CACHE_CONTROL", "IOCTL_CMD_RIO_GET_VERSION",
    "IOCTL_CMD_RIO_CREATE_ARRAY", "IOCTL_CMD_RIO_DELETE_ARRAY", "IOCTL_CMD_RIO_ADD_MEMBER",
    "IOCTL_CMD_RIO_REMOVE_MEMBER", "IOCTL_CMD_RIO_GET_ARRAY_INFO",
    "IOCTL_CMD_RIO_GET_SPARE_INFO", "IOCTL_CMD_MINIPORT_ENABLE_SPARE",
    "IOCTL_CMD_RIO_REBUILD_RATE", "IOCTL_CMD_RIO_GET_IDENTIFY", "IOCTL_CMD_RIO_CREATE_SPARE",
    "IOCTL_CMD_RIO_DELETE_SPARE", "IOCTL_SCSI_MINIPORT_RETURN_STATUS",
    "IOCTL_CMD_MINIPORT_SET_DEVICE_MODE", "IOCTL_CMD_MINIPORT_GET_CHANNEL_INFO",
    "IOCTL_CMD_MINIPORT_GPIO_CONTROL", "IOCTL_CMD_MINIPORT_GPIO_RW",
    "IOCTL_CMD_RIO_GET_DEVICE_ACTIVITY_STATES"
};

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static jint opcode[NOPS];
static int codes_loaded;

static Controller ctl;
static Disk disk[NSLOTS];
static Set set[MAX_SETS];
static int nsets;
static unsigned char evq[MAX_EVENTS][88];
static int nev, seqno;
static unsigned char gpio_data, gpio_transition;       /* LED byte as last written */
static unsigned char sep_slot[NSLOTS][3];
static double t_load;
static char said[256];          /* a line to print, kept under the mutex until say() prints it */

static char hw_path[512];
static struct stat hw_st;
static int hw_seen;                /* hw_path/hw_st describe what was last applied */

/* ---------- small helpers ---------- */

static double now(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static void put16(unsigned char *p, unsigned v) { p[0] = v & 0xFF; p[1] = (v >> 8) & 0xFF; }
static void put32(unsigned char *p, uint32_t v) { put16(p, v & 0xFFFF); put16(p + 2, v >> 16); }
static unsigned get16(const unsigned char *p) { return p[0] | (p[1] << 8); }

/* Text into nwords identify words, blank padded. swap 0: natural byte order (device
 * identify, EventCollector.IdeFixString swap 0); swap 1: bytes of each word swapped
 * (array identify, swap 1). */
static void put_text(unsigned char *p, const char *s, int nwords, int swap)
{
    size_t n = strlen(s);
    for (int i = 0; i < 2 * nwords; i++)
        p[swap ? (i ^ 1) : i] = (size_t)i < n ? (unsigned char)s[i] : ' ';
}

static void event(const Guid *g, const unsigned char *cdata)
{
    if (nev == MAX_EVENTS) {                  /* nobody polls: drop the oldest */
        memmove(evq[0], evq[1], sizeof evq[0] * (MAX_EVENTS - 1));
        nev--;
    }
    unsigned char *r = evq[nev++];
    memset(r, 0, 88);
    put32(r, (uint32_t)g->d1);
    put16(r + 4, g->d2);
    put16(r + 6, g->d3);
    memcpy(r + 8, g->d4, 8);
    put32(r + 20, 44);                        /* Size */
    put32(r + 36, ++seqno);                   /* SeqNumber */
    memcpy(r + 44, cdata, 44);
}

static void event_bytes(const Guid *g, int b0, int b1, int b2, int b3)
{
    unsigned char c[44] = {0};
    c[0] = b0; c[1] = b1; c[2] = b2; c[3] = b3;
    event(g, c);
}

static void device_event(const Guid *g, int slot, const char *model)
{
    unsigned char c[44] = {0};
    c[0] = slot;
    put_text(c + 2, model, 20, 0);            /* natural order at cData[2..41] */
    event(g, c);
}

/* ---------- arrays ---------- */

static int set_of(int slot)
{
    for (int s = 0; s < nsets; s++)
        for (int j = 0; j < set[s].nmem; j++)
            if (set[s].m[j].slot == slot) return s;
    return -1;
}

static int rebuilding(const Set *s)
{
    for (int j = 0; j < s->nmem; j++)
        if (s->m[j].state == MS_REBUILDING) return 1;
    return 0;
}

static int array_state(const Set *s)
{
    if (s->nmem < s->width) return s->type == 1 ? AS_FAILED : AS_DEGRADED;
    return rebuilding(s) ? AS_DEGRADED : AS_OK;
}

static unsigned long long set_sectors(const Set *s)
{
    return s->member_sectors * (s->type == 1 ? s->width : s->type == 3 ? 2 : 1);
}

/* Index from a request: past the end means the last array (see policy). */
static int set_index(int idx)
{
    if (idx >= 0 && idx < nsets) return idx;
    return idx >= nsets && nsets > 0 ? nsets - 1 : -1;
}

static void delete_set(int s)
{
    int type = set[s].type;
    memmove(&set[s], &set[s + 1], sizeof set[0] * (nsets - s - 1));   /* compact */
    nsets--;
    event_bytes(&G_ARRAY_DELETED, s, type, 0, 0);
}

static void drop_member(int s, int j)
{
    Set *a = &set[s];
    int slot = a->m[j].slot;
    memmove(&a->m[j], &a->m[j + 1], sizeof a->m[0] * (a->nmem - j - 1));
    a->nmem--;
    event_bytes(&G_MEMBER_REMOVED, s, 0, slot, 0);
    if (a->nmem == 0) delete_set(s);
}

static void start_rebuild(int s, Member *m)
{
    m->state = MS_REBUILDING;
    m->since = now();
    event_bytes(&G_REBUILD, s, 0, 1, m->slot);
}

/* Advance rebuilds from the clock; called at the start of every call. */
static void tick(void)
{
    for (int s = 0; s < nsets; s++)
        for (int j = 0; j < set[s].nmem; j++) {
            Member *m = &set[s].m[j];
            if (m->state == MS_REBUILDING && now() - m->since >= REBUILD_SECONDS) {
                m->state = MS_OK;
                event_bytes(&G_REBUILD, s, 0, 5, m->slot);
            }
        }
}

static int percent(const Member *m)
{
    if (m->state != MS_REBUILDING) return 0;
    int p = (int)((now() - m->since) * 100 / REBUILD_SECONDS);
    return p > 99 ? 99 : p;
}

/* ---------- hardware description file ---------- */

static char *trim(char *s)
{
    while (isspace((unsigned char)*s)) s++;
    char *e = s + strlen(s);
    while (e > s && isspace((unsigned char)e[-1])) *--e = 0;
    return s;
}

static int split(char *line, char **f, int max)
{
    int n = 0;
    for (char *p = line; n < max; ) {
        char *bar = strchr(p, '|');
        if (bar) *bar = 0;
        f[n++] = trim(p);
        if (!bar) break;
        p = bar + 1;
    }
    return n;
}

static int feature(const char *s)
{
    return !strcmp(s, "on") ? 1 : !strcmp(s, "off") ? 0 : !strcmp(s, "none") ? -1 : -2;
}

static int text_ok(const char *s, size_t max)
{
    if (!*s || strlen(s) > max) return 0;
    for (; *s; s++) if (*s < 32 || *s > 126) return 0;
    return 1;
}

/* Parse the file into c and d; 0 when it cannot be read (no controller). */
static int hw_parse(const char *path, Controller *c, Disk *d)
{
    FILE *f = fopen(path, "r");
    char line[512], *fl[16];
    int lineno = 0;
    memset(c, 0, sizeof *c);
    memset(d, 0, sizeof *d * NSLOTS);
    if (!f) return 0;
    while (fgets(line, sizeof line, f)) {
        lineno++;
        char *p = trim(line);
        if (!*p || *p == '#') continue;
        int n = split(p, fl, 16), ok = 0;
        if (!strcmp(fl[0], "controller") && n == 12) {
            char *end;
            c->chip = strtoul(fl[1], &end, 16);
            ok = !*end && sscanf(fl[2], "%d", &c->rev) == 1 && sscanf(fl[3], "%d", &c->drvtype) == 1
                && sscanf(fl[4], "%d", &c->irq) == 1 && sscanf(fl[5], "%d", &c->bus) == 1
                && sscanf(fl[6], "%d", &c->dev) == 1 && sscanf(fl[7], "%d", &c->gen) == 1
                && sscanf(fl[8], "%d.%d", &c->drv_major, &c->drv_minor) == 2
                && sscanf(fl[9], "%d.%d", &c->rio_major, &c->rio_minor) == 2
                && text_ok(fl[10], 40) && text_ok(fl[11], 40) && c->gen > 0;
            if (ok) {
                snprintf(c->fileinfo, sizeof c->fileinfo, "%s?%s", fl[10], fl[11]);
                c->present = 1;
            }
        } else if (!strcmp(fl[0], "disk") && n == 10) {
            int slot;
            Disk k = {0};
            k.smart = feature(fl[7]); k.wcache = feature(fl[8]); k.lookahead = feature(fl[9]);
            ok = sscanf(fl[1], "%d", &slot) == 1 && slot >= 0 && slot < NSLOTS
                && text_ok(fl[2], 40) && text_ok(fl[3], 20) && text_ok(fl[4], 8)
                && sscanf(fl[5], "%llu", &k.sectors) == 1 && k.sectors > 2 * RESERVED_SECTORS
                && sscanf(fl[6], "%d", &k.udma) == 1 && k.udma >= 0 && k.udma <= 6
                && k.smart > -2 && k.wcache > -2 && k.lookahead > -2;
            if (ok) {
                strcpy(k.model, fl[2]); strcpy(k.serial, fl[3]); strcpy(k.firmware, fl[4]);
                k.present = k.enabled = 1;
                k.mode_after_reboot = -1;
                d[slot] = k;
            }
        }
        if (!ok) fprintf(stderr, "SiCommand: %s:%d: line ignored\n", path, lineno);
    }
    fclose(f);
    return 1;
}

static void remove_disk(int slot)
{
    char model[41];
    int s = set_of(slot);
    if (s >= 0)
        for (int j = 0; j < set[s].nmem; j++)
            if (set[s].m[j].slot == slot) { drop_member(s, j); break; }
    strcpy(model, disk[slot].model);
    memset(&disk[slot], 0, sizeof disk[slot]);
    device_event(&G_DELETED_DEVICE, slot, model);
}

/* Re-read the hardware file when it changed; applies the differences. */
static void hw_refresh(JNIEnv *env)
{
    char path[sizeof hw_path] = DEFAULT_HW_FILE;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty",
                                                   "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
    if (gp) {
        jstring key = (*env)->NewStringUTF(env, "sicommand.hardware");
        jstring val = key ? (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, key) : NULL;
        const char *v = val ? (*env)->GetStringUTFChars(env, val, NULL) : NULL;
        if (v) {
            snprintf(path, sizeof path, "%s", v);
            (*env)->ReleaseStringUTFChars(env, val, v);
        }
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);

    struct stat st;
    memset(&st, 0, sizeof st);
    int exists = stat(path, &st) == 0;
    /* The size alone does not count: a writer that has just truncated the file may not have
     * moved its modification time yet. */
    if (hw_seen && !strcmp(path, hw_path)
        && st.st_mtim.tv_sec == hw_st.st_mtim.tv_sec && st.st_mtim.tv_nsec == hw_st.st_mtim.tv_nsec)
        return;
    if (hw_seen && exists) {                  /* wait until the writer is done */
        struct timespec t;
        clock_gettime(CLOCK_REALTIME, &t);
        double age = (t.tv_sec - st.st_mtim.tv_sec) + (t.tv_nsec - st.st_mtim.tv_nsec) / 1e9;
        if (age >= 0 && age * 1000 < SETTLE_MS) return;
    }
    Controller c;
    Disk d[NSLOTS];
    if (!hw_parse(path, &c, d))
        fprintf(stderr, "SiCommand: cannot read hardware file %s: no controller\n", path);
    snprintf(hw_path, sizeof hw_path, "%s", path);
    hw_st = st;
    hw_seen = 1;

    if (!c.present) {                         /* no controller: nothing is kept */
        memset(disk, 0, sizeof disk);
        nsets = nev = 0;
        ctl.present = 0;
        return;
    }
    if (!ctl.present) {                       /* controller appears: take it as it is */
        ctl = c;
        memcpy(disk, d, sizeof disk);
        return;
    }
    ctl = c;
    for (int i = 0; i < NSLOTS; i++) {
        int same = disk[i].present && d[i].present && !strcmp(disk[i].serial, d[i].serial);
        if (disk[i].present && !same) remove_disk(i);
        if (d[i].present && !same) {
            disk[i] = d[i];
            device_event(&G_NEW_DEVICE, i, d[i].model);
        }
    }
}

/* ---------- replies ---------- */

static void disk_identify(const Disk *k, unsigned char *p)   /* 256 words at p */
{
    unsigned w[256] = {0};
    unsigned long long s28 = k->sectors > 0x0FFFFFFF ? 0x0FFFFFFF : k->sectors;
    w[0] = 0x0040;                            /* fixed disk */
    w[49] = 0x0300;                           /* DMA, LBA */
    w[51] = 0x0200;                           /* PIO 2 (mode number in the high byte) */
    w[53] = 0x0006;                           /* words 64-70 and 88 valid */
    w[57] = w[60] = s28 & 0xFFFF;
    w[58] = w[61] = s28 >> 16;
    w[63] = 0x0007;                           /* MDMA 0-2 supported */
    w[64] = 0x0003;                           /* PIO 3-4 */
    w[80] = 0x007E;                           /* ATA/ATAPI 1-6 */
    w[82] = (k->smart >= 0) | (k->wcache >= 0) << 5 | (k->lookahead >= 0) << 6;
    w[83] = 0x4400;                           /* 48-bit addressing */
    w[84] = 0x4000;
    w[85] = (k->smart > 0) | (k->wcache > 0) << 5 | (k->lookahead > 0) << 6;
    w[86] = 0x0400;
    w[88] = ((1u << (k->udma + 1)) - 1) | (0x100u << k->udma);
    for (int i = 0; i < 4; i++) w[100 + i] = (k->sectors >> (16 * i)) & 0xFFFF;
    for (int i = 0; i < 256; i++) put16(p + 2 * i, w[i]);
    put_text(p + 2 * 10, k->serial, 10, 0);
    put_text(p + 2 * 23, k->firmware, 4, 0);
    put_text(p + 2 * 27, k->model, 20, 0);
}

static void set_identify(int s, unsigned char *b)              /* 516 bytes */
{
    static const char *const names[] = {"", "SiI RAID 0 Set", "SiI RAID 1 Set", "SiI RAID 0+1 Set"};
    const Set *a = &set[s];
    unsigned long long size = set_sectors(a);
    unsigned char *p = b + 4;
    int sup = 1, on = 1;
    char meta[24];
    for (int j = 0; j < a->nmem; j++) {
        sup &= disk[a->m[j].slot].smart >= 0;
        on &= disk[a->m[j].slot].smart > 0;
    }
    b[0] = s;
    b[1] = a->spare_enable;
    put16(p + 2 * 82, sup);
    put16(p + 2 * 85, sup && on);
    for (int i = 0; i < 4; i++) put16(p + 2 * (100 + i), (size >> (16 * i)) & 0xFFFF);
    snprintf(meta, sizeof meta, "%d.%d", ctl.rio_major, ctl.rio_minor);
    put_text(p + 2 * 23, meta, 4, 1);
    put_text(p + 2 * 27, names[a->type], 20, 1);
}

/* ---------- SiCommand handlers; b holds the request and receives the reply ---------- */

static int cmd_create_array(unsigned char *b, int len)
{
    int type = b[0], n = b[2], control = b[3], stripe = b[4];
    unsigned long long smallest = ~0ULL;
    if (nsets == MAX_SETS || type < 1 || type > 3 || len < 5 + 3 * n) return 0;
    if ((type == 1 && (n < 2 || n > 4)) || (type == 2 && n != 2) || (type == 3 && n != 4)) return 0;
    if (type != 2 && stripe > 4) return 0;
    for (int i = 0; i < n; i++) {
        int slot = b[5 + i];
        if (slot >= NSLOTS || !disk[slot].present || set_of(slot) >= 0
            || b[5 + n + 2 * i] != slot / NTGT || b[6 + n + 2 * i] != slot % NTGT) return 0;
        for (int j = 0; j < i; j++) if (b[5 + j] == slot) return 0;
        if (disk[slot].sectors < smallest) smallest = disk[slot].sectors;
    }
    Set *a = &set[nsets];
    memset(a, 0, sizeof *a);
    a->type = type;
    a->width = a->nmem = n;
    a->stripe = type == 2 ? 0 : 16 << stripe;           /* 8K..128K in sectors */
    a->member_sectors = (smallest - RESERVED_SECTORS) / 2048 * 2048;
    for (int loc = 0; loc < 4; loc++) {                 /* lowest free location */
        int used = 0;
        for (int s = 0; s < nsets; s++) used |= set[s].loc == loc;
        if (!used) { a->loc = loc; break; }
    }
    for (int i = 0; i < n; i++) {
        a->m[i].memidx = i;
        a->m[i].slot = b[5 + i];
        a->m[i].state = MS_OK;
        disk[b[5 + i]].spare = 0;
    }
    int pos = nsets++;
    event_bytes(&G_ARRAY_CREATED, pos, type, 0, 0);
    if (type == 2 && control == 3) start_rebuild(pos, &a->m[1]);   /* duplicate source to target */
    b[0] = type;
    b[1] = pos;
    return 1;
}

static int cmd_delete_array(unsigned char *b)
{
    int s = b[0] < nsets && set[b[0]].loc == b[1] ? b[0] : -1;
    for (int i = 0; i < nsets && s < 0; i++) if (set[i].loc == b[1]) s = i;
    if (s < 0) s = b[0] < nsets ? b[0] : -1;
    if (s < 0) return 0;
    for (int j = 0; j < set[s].nmem; j++) disk[set[s].m[j].slot].spare = 0;
    delete_set(s);
    return 1;
}

static int cmd_add_member(unsigned char *b)
{
    int s = set_index(b[0]), slot = b[1], idx = 0;
    if (s < 0 || slot >= NSLOTS || !disk[slot].present || set_of(slot) >= 0) return 0;
    Set *a = &set[s];
    if (a->type == 1 || a->nmem == a->width
        || disk[slot].sectors - RESERVED_SECTORS < a->member_sectors) return 0;
    int j = 0;
    while (j < a->nmem && a->m[j].memidx == idx) { j++; idx++; }  /* lowest free member index */
    memmove(&a->m[j + 1], &a->m[j], sizeof a->m[0] * (a->nmem - j));
    a->nmem++;
    a->m[j].memidx = idx;
    a->m[j].slot = slot;
    disk[slot].spare = 0;
    event_bytes(&G_MEMBER_ADDED, s, slot, 0, 0);
    start_rebuild(s, &a->m[j]);
    return 1;
}

static int cmd_remove_member(unsigned char *b)
{
    int s = set_index(b[0]), j;
    if (s < 0) return 0;
    Set *a = &set[s];
    for (j = 0; j < a->nmem && a->m[j].memidx != b[1]; j++) ;
    if (j == a->nmem || a->type == 1 || a->nmem == 1) return 0;
    for (int part = 0; part < (a->type == 3 ? 2 : 1); part++) {   /* a good copy must remain */
        int left = 0;
        for (int k = 0; k < a->nmem; k++)
            if (k != j && a->m[k].state == MS_OK && (a->type != 3 || (a->m[k].memidx & 1) == part)) left = 1;
        if (!left) return 0;
    }
    drop_member(s, j);
    return 1;
}

static int cmd_spare(unsigned char *b, int create)
{
    int slot = b[0];
    if (slot >= NSLOTS || !disk[slot].present || disk[slot].spare == create) return 0;
    if (create && (set_of(slot) >= 0 || b[1] != slot / NTGT || b[2] != slot % NTGT)) return 0;
    disk[slot].spare = create;
    event_bytes(&G_HOT_SPARE, create ? 1 : 2, slot, 0, 0);
    return 1;
}

static int cmd_array_info(unsigned char *b)
{
    memset(b, 0, 92);
    put16(b, nsets);
    for (int s = 0; s < nsets; s++) {
        const Set *a = &set[s];
        unsigned char *r = b + 4 + 44 * s;
        put32(r, a->stripe);
        put16(r + 4, array_state(a));
        put16(r + 6, a->spare_enable);
        r[8] = a->type;
        r[9] = a->nmem;
        r[10] = a->loc;
        for (int j = 0; j < a->nmem; j++) {
            unsigned char *m = r + 12 + 8 * j;
            put16(m, a->m[j].state);
            m[2] = a->m[j].memidx;
            m[3] = a->m[j].slot;
            m[4] = percent(&a->m[j]);
            m[5] = a->rate;
        }
    }
    return 1;
}

static int cmd_device_info(unsigned char *b)
{
    int slot = get16(b);
    if (slot >= NSLOTS) return 0;
    const Disk *k = &disk[slot];
    memset(b, 0, 536);
    b[20] = slot / NTGT;                       /* PathId, also for an empty slot */
    b[21] = slot % NTGT;                       /* TargetId */
    if (!k->present) return 1;                 /* ChannelSpeed 0: no device */
    put32(b + 4, 0x20);                        /* running an UDMA mode */
    put32(b + 12, 128 * 1024);                 /* MaxIntXferSize */
    put16(b + 16, k->udma);
    put16(b + 18, ctl.gen);
    b[22] = k->udma;
    b[23] = 1;
    disk_identify(k, b + 24);
    return 1;
}

static int cmd_set_mode(unsigned char *b, int len)
{
    char name[80];
    int mode = (signed char)b[len - 2], maxmode = b[len - 1], found = 0;   /* len >= 3 */
    if (len - 2 >= (int)sizeof name || mode < -1 || mode > maxmode) return 0;
    memcpy(name, b, len - 2);
    name[len - 2] = 0;
    for (int i = 0; i < NSLOTS; i++) {
        char me[60];
        snprintf(me, sizeof me, "%s?%s", disk[i].model, disk[i].firmware);
        if (disk[i].present && !strcmp(me, name) && mode <= 8 + disk[i].udma) {
            disk[i].mode_after_reboot = mode;
            found = 1;
        }
    }
    if (found) snprintf(said, sizeof said, "SiCommand: transfer mode after reboot %d for %s", mode, name);
    return found;
}

static int cmd_cache(unsigned char *b, int len)
{
    int slot = b[0] * NTGT + b[1];
    char me[60];
    if (b[0] >= NCHAN || b[1] >= NTGT || !disk[slot].present || disk[slot].wcache < 0) return 0;
    snprintf(me, sizeof me, "%s?%s", disk[slot].model, disk[slot].firmware);
    if (!memchr(b + 4, 0, len - 4) || strcmp((char *)b + 4, me)) return 0;
    disk[slot].wcache = b[2] != 0;
    return 1;
}

static int cmd_smart(unsigned char *b)
{
    int i = b[0];
    if (!((i < NSLOTS && disk[i].present && disk[i].smart > 0) || i < nsets)) return 0;
    memset(b, 0, 20);
    memcpy(b, "OK", 2);
    return 1;
}

static int do_command(int op, unsigned char *b, int len)
{
    static const int need[NOPS] = {
        [OP_NUM_CNTRLS] = 4, [OP_VERSION] = 4, [OP_CTRL_INFO] = 164, [OP_FILEINFO] = 100,
        [OP_DEVICE_INFO] = 536, [OP_EVENT_DATA] = 4, [OP_CACHE] = 5, [OP_RIO_VERSION] = 8,
        [OP_CREATE_ARRAY] = 5, [OP_DELETE_ARRAY] = 2, [OP_ADD_MEMBER] = 2,
        [OP_REMOVE_MEMBER] = 2, [OP_ARRAY_INFO] = 92, [OP_SPARE_INFO] = 2 + NSLOTS,
        [OP_ENABLE_SPARE] = 2, [OP_REBUILD_RATE] = 2, [OP_IDENTIFY] = 516,
        [OP_CREATE_SPARE] = 3, [OP_DELETE_SPARE] = 1, [OP_SMART] = 20, [OP_SET_MODE] = 3,
        [OP_CHANNEL_INFO] = 24, [OP_GPIO_CONTROL] = 2, [OP_GPIO_RW] = 3, [OP_ACTIVITY] = 8
    };
    if (len < need[op]) return 0;
    switch (op) {
    case OP_NUM_CNTRLS:
        put32(b, ctl.present);
        return 1;
    case OP_VERSION:
        put16(b, ctl.drv_major); put16(b + 2, ctl.drv_minor);
        return 1;
    case OP_RIO_VERSION:
        put16(b, ctl.rio_major); put16(b + 2, ctl.rio_minor); put32(b + 4, 0);
        return 1;
    case OP_CTRL_INFO:
        memset(b, 0, 164);
        put32(b, ctl.chip); put32(b + 4, ctl.rev); put32(b + 8, ctl.drvtype);
        put32(b + 12, 0); put32(b + 16, ctl.irq); put32(b + 20, ctl.bus); put32(b + 24, ctl.dev);
        put16(b + 32, NCHAN); put16(b + 34, NTGT);
        memcpy(b + 36, hw_path, strnlen(hw_path, 127));  /* management path: the description file */
        return 1;
    case OP_FILEINFO:
        memset(b, 0, len);
        memcpy(b, ctl.fileinfo, strlen(ctl.fileinfo));   /* NUL follows */
        return 1;
    case OP_CHANNEL_INFO: {
        int c = get16(b);
        if (c >= NCHAN) return 0;
        int on = disk[c * NTGT].present;
        memset(b, 0, 24);
        put32(b + 8, on);
        put16(b + 12, c);
        put16(b + 14, on ? ctl.gen : 0);
        return 1;
    }
    case OP_DEVICE_INFO:
        return cmd_device_info(b);
    case OP_EVENT_DATA: {
        int n = nev < EVENTS_PER_CALL ? nev : EVENTS_PER_CALL;
        if (n > (len - 4) / 88) n = (len - 4) / 88;
        put32(b, n);
        memcpy(b + 4, evq, 88 * n);
        memmove(evq[0], evq[n], 88 * (nev - n));
        nev -= n;
        return 1;
    }
    case OP_ARRAY_INFO:
        return cmd_array_info(b);
    case OP_IDENTIFY: {
        int s = set_index(b[0]);
        if (s < 0) return 0;
        memset(b, 0, 516);
        set_identify(s, b);
        return 1;
    }
    case OP_SPARE_INFO: {
        int n = 0;
        for (int i = 0; i < NSLOTS; i++) if (disk[i].spare) b[2 + n++] = i;
        put16(b, n);
        return 1;
    }
    case OP_CREATE_ARRAY:  return cmd_create_array(b, len);
    case OP_DELETE_ARRAY:  return cmd_delete_array(b);
    case OP_ADD_MEMBER:    return cmd_add_member(b);
    case OP_REMOVE_MEMBER: return cmd_remove_member(b);
    case OP_CREATE_SPARE:  return cmd_spare(b, 1);
    case OP_DELETE_SPARE:  return cmd_spare(b, 0);
    case OP_REBUILD_RATE: {
        int s = set_index(b[0]);
        if (s < 0 || b[1] > 100) return 0;
        set[s].rate = b[1];
        return 1;
    }
    case OP_ENABLE_SPARE: {
        int s = set_index(b[0]);
        if (s < 0 || b[1] > 1) return 0;
        set[s].spare_enable = b[1];
        return 1;
    }
    case OP_CACHE:    return cmd_cache(b, len);
    case OP_SET_MODE: return cmd_set_mode(b, len);
    case OP_SMART:    return cmd_smart(b);
    case OP_GPIO_CONTROL:                     /* enable, all outputs: nothing else to keep */
        return 1;
    case OP_GPIO_RW:
        if (b[0]) { gpio_data = b[1]; gpio_transition = b[2]; }
        else { b[1] = gpio_data; b[2] = gpio_transition; }
        return 1;
    case OP_ACTIVITY:
        memset(b, 0, 8);
        for (int s = 0; s < nsets; s++)
            if (rebuilding(&set[s]))           /* source and target members are busy */
                for (int j = 0; j < set[s].nmem; j++) b[2 * (set[s].m[j].slot / NTGT)] |= 1;
        return 1;
    }
    return 0;
}

/* ---------- enclosure processor ---------- */

static int sep_command(unsigned char *b, int len)
{
    if (len < 6 || b[0] != SEP_PATH || b[1] != SEP_TARGET || b[2] != SEP_LUN) return 0;
    int op = b[3], page = b[4];
    if (op == 0x3B) {                         /* WRITE BUFFER: slot status, 3 bytes a slot */
        int n = (len - 6) / 3, changed = 0;
        for (int s = 0; s < n && s < NSLOTS; s++)
            if (memcmp(sep_slot[s], b + 6 + 3 * s, 3)) {
                memcpy(sep_slot[s], b + 6 + 3 * s, 3);
                changed = 1;
            }
        if (changed) {
            int n = snprintf(said, sizeof said, "SiCommand: enclosure slot status");
            for (int s = 0; s < NSLOTS; s++)
                n += snprintf(said + n, sizeof said - n, " %d:%02x %02x %02x", s, sep_slot[s][0], sep_slot[s][1], sep_slot[s][2]);
        }
        return 1;
    }
    memset(b, 0, len);
    if (op == 0x12 && len >= 36) {            /* INQUIRY */
        b[0] = 0x03;                          /* processor device */
        b[2] = 0x02;
        b[4] = 31;
        memcpy(b + 8, "NORVATEC", 8);
        memcpy(b + 16, "SATA SEP 4 SLOT ", 16);
        memcpy(b + 32, "0001", 4);
        return 1;
    }
    if (op != 0x3C) return 0;                 /* READ BUFFER */
    if (page == 0 && len >= 64) {             /* configuration */
        b[0] = 1; b[1] = 1; b[2] = NSLOTS; b[3] = 0; b[4] = 1; b[5] = 0;
        return 1;
    }
    if (page == 1 && len >= 2 + NSLOTS + 3) { /* status: fan, PSU, slots, door, ambient, sensor */
        int i = 2;                            /* fan and PSU OK (0) */
        for (int s = 0; s < NSLOTS; s++) b[i++] = sep_slot[s][0];
        b[i++] = 0;
        b[i++] = SEP_TEMP_F + 10;
        b[i] = SEP_TEMP_F + 10;
        return 1;
    }
    if (page == 2 && len >= 8) {              /* usage: minutes on, cycles; big-endian */
        uint32_t minutes = (uint32_t)((now() - t_load) / 60);
        b[0] = minutes >> 24; b[1] = minutes >> 16; b[2] = minutes >> 8; b[3] = minutes;
        b[7] = 1;
        return 1;
    }
    return 0;
}

/* ---------- JNI entry points ---------- */

static void enter(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&mu);
    if (!codes_loaded) {
        for (int i = 0; i < NOPS; i++) {
            jfieldID f = (*env)->GetStaticFieldID(env, cls, opkey[i], "I");
            if (f) opcode[i] = (*env)->GetStaticIntField(env, cls, f);
            else (*env)->ExceptionClear(env);
        }
        codes_loaded = 1;
        t_load = now();
    }
    hw_refresh(env);
    tick();
}

static void leave(void) { pthread_mutex_unlock(&mu); }

/* Prints the line a call left in said through the program's System.out (so a test sees it too). */
static void say(JNIEnv *env)
{
    if (!said[0]) return;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, sys,
        (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
        "println", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, said));
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    said[0] = 0;
}

JNIEXPORT jint JNICALL
Java_norvatec_cp_FirmwareHandler_SiCommand(JNIEnv *env, jclass cls, jint code, jobject hdr, jbyteArray data)
{
    static const char *const sigs[] = {"CMD_IDE ", "CMD_RIO ", "SCSIDISK"};
    unsigned char b[4096];
    char sig[9] = {0}, name[] = "Signature_0";
    int op, ok = 0, len;
    if (!hdr || !data || (len = (*env)->GetArrayLength(env, data)) > (int)sizeof b) return 0;
    jclass hc = (*env)->GetObjectClass(env, hdr);
    jint id = (*env)->GetIntField(env, hdr, (*env)->GetFieldID(env, hc, "ControllerId", "I"));
    for (int i = 0; i < 8; i++) {
        name[10] = '0' + i;
        sig[i] = (*env)->GetByteField(env, hdr, (*env)->GetFieldID(env, hc, name, "B"));
    }
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)b);

    enter(env, cls);
    for (op = 0; op < NOPS && opcode[op] != code; op++) ;
    for (int i = 0; i < 3; i++) ok |= !memcmp(sig, sigs[i], 8);
    if (ok && op < NOPS && (op == OP_NUM_CNTRLS || (ctl.present && id == 1)))
        ok = do_command(op, b, len);
    else
        ok = 0;
    say(env);
    leave();
    if (ok) (*env)->SetByteArrayRegion(env, data, 0, len, (jbyte *)b);
    return ok;
}

/* Callers pass (ControllerId, PathId, TargetId): NorvaTecFrame, HardwareTreeCellRenderer. */
JNIEXPORT jint JNICALL
Java_norvatec_cp_FirmwareHandler_GetDriveState(JNIEnv *env, jclass cls, jint ctrl, jint path, jint target)
{
    int state = 1;
    enter(env, cls);
    if (ctl.present && ctrl == 1 && path >= 0 && path < NCHAN && target >= 0 && target < NTGT
        && disk[path * NTGT + target].present)
        state = disk[path * NTGT + target].enabled;
    leave();
    return state;
}

/* Caller passes (ControllerId, PathId, TargetId, new state): NorvaTecFrame. */
JNIEXPORT void JNICALL
Java_norvatec_cp_FirmwareHandler_SetDriveState(JNIEnv *env, jclass cls, jint ctrl, jint path, jint target, jint state)
{
    enter(env, cls);
    if (ctl.present && ctrl == 1 && path >= 0 && path < NCHAN && target >= 0 && target < NTGT
        && disk[path * NTGT + target].present)
        disk[path * NTGT + target].enabled = state != 0;
    leave();
}

/* The host's help viewer: one line naming the call, printed through Java's System.out so that it
   keeps its place among the program's output (and a test can read it). */
JNIEXPORT void JNICALL
Java_norvatec_cp_FirmwareHandler_ShowHelp(JNIEnv *env, jclass cls)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jfieldID f = sys ? (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;") : NULL;
    jobject out = f ? (*env)->GetStaticObjectField(env, sys, f) : NULL;
    jclass ps = out ? (*env)->GetObjectClass(env, out) : NULL;
    jmethodID pl = ps ? (*env)->GetMethodID(env, ps, "println", "(Ljava/lang/String;)V") : NULL;
    jstring line = pl ? (*env)->NewStringUTF(env, "SiCommand: ShowHelp called") : NULL;
    if (line) (*env)->CallVoidMethod(env, out, pl, line);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

JNIEXPORT jstring JNICALL
Java_norvatec_cp_FirmwareHandler_GetOSName(JNIEnv *env, jclass cls)
{
    struct utsname u;
    return (*env)->NewStringUTF(env, uname(&u) == 0 ? u.sysname : "unknown");
}

/* The enclosure's address; the Java passes card index 0 (ConfigMonitor). */
JNIEXPORT jint JNICALL
Java_norvatec_cp_FirmwareHandler_FindSEP(JNIEnv *env, jclass cls, jint card, jbyteArray data)
{
    jbyte addr[4] = {SEP_PORT, SEP_PATH, SEP_TARGET, SEP_LUN};
    int ok;
    enter(env, cls);
    ok = ctl.present && card == 0 && data && (*env)->GetArrayLength(env, data) >= 4;
    leave();
    if (ok) (*env)->SetByteArrayRegion(env, data, 0, 4, addr);
    return ok;
}

/* (SEP port from FindSEP, transfer length, buffer): ConfigMonitor, SIIEnclosureFrame. */
JNIEXPORT jint JNICALL
Java_norvatec_cp_FirmwareHandler_SendPassThruCommand(JNIEnv *env, jclass cls, jint port, jint length, jbyteArray data)
{
    unsigned char b[4096];
    int len, ok = 0;
    if (!data) return 0;
    len = (*env)->GetArrayLength(env, data);
    if (length < len) len = length;
    if (len <= 0 || len > (int)sizeof b) return 0;
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *)b);
    enter(env, cls);
    if (ctl.present && port == SEP_PORT) ok = sep_command(b, len);
    say(env);
    leave();
    if (ok) (*env)->SetByteArrayRegion(env, data, 0, len, (jbyte *)b);
    return ok;
}
