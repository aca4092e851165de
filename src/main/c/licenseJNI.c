/*
 * licenseJNI的本地实现：本机机器码，即第一块非回环、已配置地址且硬件地址非零的网卡的MAC地址，
 * 写成以"-"连接的大写十六进制，例如 02-FC-00-00-00-01。
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <sys/ioctl.h>
#include <sys/socket.h>

JNIEXPORT jstring JNICALL Java_com_galvedor_jni_licenseJNI_getLocalMachineCode(JNIEnv *env, jclass cls)
{
	struct ifaddrs *list, *ifa;
	char code[18] = "";
	int fd = socket(AF_INET, SOCK_DGRAM, 0);

	if (fd < 0 || getifaddrs(&list) != 0) {
		if (fd >= 0)
			close(fd);
		return (*env)->NewStringUTF(env, code);
	}
	for (ifa = list; ifa != NULL && code[0] == '\0'; ifa = ifa->ifa_next) {
		struct ifreq req;
		unsigned char *mac;
		int family = ifa->ifa_addr ? ifa->ifa_addr->sa_family : -1;

		if ((family != AF_INET && family != AF_INET6) || (ifa->ifa_flags & IFF_LOOPBACK))
			continue;
		memset(&req, 0, sizeof(req));
		strncpy(req.ifr_name, ifa->ifa_name, IFNAMSIZ - 1);
		if (ioctl(fd, SIOCGIFHWADDR, &req) != 0)
			continue;
		mac = (unsigned char *) req.ifr_hwaddr.sa_data;
		if ((mac[0] | mac[1] | mac[2] | mac[3] | mac[4] | mac[5]) == 0)
			continue;
		snprintf(code, sizeof(code), "%02X-%02X-%02X-%02X-%02X-%02X",
				mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
	}
	freeifaddrs(list);
	close(fd);
	return (*env)->NewStringUTF(env, code);
}
